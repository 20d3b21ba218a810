/*
 * Acts as the handler of a dynamic proxy and turns calls on an annotated interface into HTTP
 * requests. On the first use of a method, its annotations and generic return type are read into an
 * entity that is cached per Method. Each call then fills the URL placeholders, serializes the
 * body, and wraps the request in a Call that sends it at once. When the entity asks for a
 * callback, that Call is returned so the caller can subscribe, and responses are converted to its
 * declared success or failure type.
 */
package com.fendavan.sdk.http;

import com.google.gson.Gson;
import com.fendavan.sdk.http.annotations.Body;
import com.fendavan.sdk.http.annotations.DELETE;
import com.fendavan.sdk.http.annotations.GET;
import com.fendavan.sdk.http.annotations.POST;
import com.fendavan.sdk.http.annotations.PUT;
import com.fendavan.sdk.http.annotations.Path;
import com.fendavan.sdk.http.request.PostRequest;
import com.fendavan.sdk.http.request.RequestMethod;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class ProxyHttpClient implements InvocationHandler {

    /**
     * Entities are keyed by interface method, so reflection parsing runs once per method; the
     * concurrent map allows calls from several threads.
     */
    private Map<Method, HttpMethodEntity> methodEntityCache = new ConcurrentHashMap<>();

    private String baseUrl;

    ProxyHttpClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
        // Object methods such as toString, equals and hashCode run on this handler instead of
        // becoming requests.
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }

        final HttpMethodEntity entity;
        if (methodEntityCache.containsKey(method)) {
            entity = methodEntityCache.get(method);
        } else {
            entity = createMethodEntity(method);
            methodEntityCache.put(method, entity);
        }

        // An entity that is not valid yields null and nothing is sent.
        if (!entity.isValid()) {
            return null;
        }

        final PostRequest request = createRequest(entity, args);
        Call call = new Call(request) {
            @Override
            void execute() {
                ResponseCallback responseCallback = createCallback(entity, this);
                RokoHttp.send(request, responseCallback);
            }
        };
        // The request is sent before the Call is returned, so a subscriber may arrive after the
        // response; Call stores the result for that case.
        call.execute();

        return entity.withCallback() ? call : null;
    }

    private PostRequest createRequest(HttpMethodEntity entity, Object[] args) {
        String url = prepareUrl(entity, args);
        // Without a Body parameter the body is an empty string; a String body is sent as is, and
        // anything else goes through Gson.
        String rawBody = entity.hasBody() ? prepareBody(args[entity.getBodyArgIndex()]) : "";
        return new PostRequest(url, entity.getMethod(), null, ContentType.APPLICATION_JSON, rawBody);
    }

    final ResponseCallback createCallback(final HttpMethodEntity entity, final Call call) {
        // When no callback is wanted, this returns null and RokoHttp.send gets no callback.
        return entity.withCallback() ? new ResponseCallback() {
            @Override
            public void success(Response response) {
                call.success(parseResponse(response, entity.getSuccessResponseClass()));
            }

            @Override
            public void failure(Response response) {
                call.failure(parseResponse(response, entity.getFailureResponseClass()));
            }
        } : null;
    }

    private String prepareUrl(HttpMethodEntity entity, Object[] args) {
        String url = baseUrl + entity.getPath();
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                String path = entity.getPathPartByIndex(i);
                if (path != null) {
                    // Each Path parameter replaces every {name} placeholder with its argument. For
                    // path users/{id} with an id argument of 42, the URL becomes baseUrl followed
                    // by users/42.
                    url = url.replace("{" + path + "}", String.valueOf(args[i]));
                }
            }
        }
        return url;
    }

    final Object parseResponse(Response response, Class responseClass) {
        Object parsedEntity = response;
        // A String type gets the raw body, Response gets the whole response, and any other class
        // is parsed from the body with Gson.
        if (responseClass == String.class) {
            parsedEntity = response.body;
        } else if (responseClass != Response.class) {
            parsedEntity = new Gson().fromJson(response.body, responseClass);
        }

        return parsedEntity;
    }

    private String prepareBody(Object body) {
        if (body instanceof String) {
            return (String) body;
        }
        return new Gson().toJson(body);
    }

    private HttpMethodEntity createMethodEntity(Method method) {
        HttpMethodEntity entity = new HttpMethodEntity();

        //params
        Annotation[][] annotationsArray = method.getParameterAnnotations();
        for (int i = 0; i < annotationsArray.length; i++) {
            for (int j = 0; j < annotationsArray[i].length; j++) {
                // Parameter annotations map argument positions either to Path names or to the body
                // index.
                if (annotationsArray[i][j] instanceof Path) {
                    String path = ((Path) annotationsArray[i][j]).value();
                    entity.addPathRelation(i, path);
                } else if (annotationsArray[i][j] instanceof Body) {
                    entity.setBodyArgIndex(i);
                }
            }
        }

        //method
        Annotation[] annotations = method.getAnnotations();
        // Only the first HTTP verb annotation found is used, because each branch breaks out of the
        // loop.
        for (Annotation item : annotations) {
            if (item instanceof POST) {
                entity.setMethod(RequestMethod.POST);
                entity.setPath(((POST) item).value());
                break;
            } else if (item instanceof GET) {
                entity.setMethod(RequestMethod.GET);
                entity.setPath(((GET) item).value());
                break;
            } else if (item instanceof DELETE) {
                entity.setMethod(RequestMethod.DELETE);
                entity.setPath(((DELETE) item).value());
                break;
            } else if (item instanceof PUT) {
                entity.setMethod(RequestMethod.PUT);
                entity.setPath(((PUT) item).value());
                break;
            }
        }

        //response
        Type rawReturnType = method.getGenericReturnType();
        // Only a return type of Call with type arguments sets the response classes. Those
        // arguments must be plain classes, since the cast to Class fails for parameterized types
        // such as a List of something.
        if (rawReturnType instanceof ParameterizedType && ((ParameterizedType) rawReturnType).getRawType() == Call.class) {
            Type[] responseTypes = ((ParameterizedType) rawReturnType).getActualTypeArguments();
            entity.setSuccessResponseClass((Class) responseTypes[0]);
            entity.setFailureResponseClass((Class) responseTypes[1]);
        }

        return entity;
    }
}
