package com.fendavan.sdk.base;

import java.io.Serializable;
import java.util.List;

/**
 * The files of one image, e.g. in several sizes.
 */
public class ImageFileGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    public static class ImageFile implements Serializable {
        private static final long serialVersionUID = 1L;

        public String url;
    }

    public List<ImageFile> files;

    /**
     * Null when the group has no file.
     */
    public String getFirstUrl() {
        if (files == null || files.isEmpty()) {
            return null;
        }
        return files.get(0).url;
    }
}
