/*
 * Client for a single game web service. Each public method packs its arguments into name/value
 * pairs headed by a "tag" that names the operation, passes them with indexURL to the shared
 * JSONParser, and reads the "success" field of the JSON object that comes back. Methods that
 * return strings report "OK", sometimes followed by data after "OK:", or the server's error_msg,
 * or a fixed exception text. Counters and ids fall back to 0, and the list methods fall back to
 * null or an empty list. Registration, login and password change copy credentials into default
 * SharedPreferences on success. The three getAllCurrent* methods write downloaded games, grids and
 * words into local cache tables through DatabaseHandler.
 */
package com.galravan.mmw.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All operations share one endpoint, and the server tells them apart only by the "tag" parameter
 * that every method adds first. The methods share no mutable state apart from the parser, and none
 * depends on another having been called first.
 */
public class WebServices {
    private static WebServices instance = null;
    
    // operational; the system property mmw.indexURL points it at another server
	private static String indexURL = System.getProperty("mmw.indexURL", "https://www.puzzle-server.example/api/");
    
    /**
     * Created once in the constructor and reused by every request method. Its getJSONFromUrl call
     * is the only route to the server in this class, and each method trusts whatever JSONObject it
     * hands back.
     */
    private JSONParser jsonParser;
    
    /**
     * Protected, so instances are made by subclasses or by code in this package. Each instance
     * gets its own parser.
     */
    protected WebServices() {
    	jsonParser = new JSONParser();
    }

	/**
	 * Sends screen id and password for checking. On success it returns "OK:" followed by the
	 * server's player id. For example, {"success":"1","player":{"player_id":"42"}} yields "OK:42".
	 * On a reported failure it returns the server's error_msg. Callers must strip the "OK:" prefix
	 * to get the id.
	 */
	public String checkValidPlayer(Context baseContext, String inScreenid, String inPassword) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        String tag_string_req = "checkValidPlayer";
        String retVal = "";
        String returnedPlayerId = "";
        
        params.add(new BasicNameValuePair("tag", tag_string_req));
        params.add(new BasicNameValuePair("screenid", inScreenid));
        params.add(new BasicNameValuePair("password", inPassword));

        try {
        	JSONObject responseObj = jsonParser.getJSONFromUrl(indexURL, params);
            // Android's org.json getString turns a numeric success of 1 into the string "1", so
            // the server may send either form. If the key is absent, getString throws
            // JSONException and the method returns "JSON Exception".
            if (responseObj.getString("success") != null) {
            	// A non-numeric success value such as "true" makes parseInt throw
            	// NumberFormatException. The generic handler catches it, and the result becomes
            	// "Java Exception" rather than an error message.
            	if (Integer.parseInt(responseObj.getString("success")) == 1) {
            		JSONObject playerObj = responseObj.getJSONObject("player");
            		returnedPlayerId = playerObj.getString("player_id");
            		retVal = "OK:" + returnedPlayerId;
                } else {
                	// Both error and error_msg must be present. If either is missing, getInt or
                	// getString throws, and the caller gets "JSON Exception" instead of the
                	// server's text. Only the message is returned; the code is not.
                	Integer errorCode = responseObj.getInt("error");
                    String errorMsg = responseObj.getString("error_msg");
                    retVal = errorMsg;
                }
            } else {
            	retVal = "OK";
            }
        } catch(JSONException e) {
        	// JSONException has to be caught before the general Exception because it is a subclass
        	// of it. With the two handlers swapped, the second handler could never be reached and
        	// the code would not compile.
        	e.printStackTrace();
        	retVal = "JSON Exception";
        } catch(Exception e) {
        	e.printStackTrace();
        	retVal = "Java Exception";
        }
		return retVal;
	} // checkValidPlayer

	/**
	 * Asks the server about an email address. It returns "OK" when success is 1, and otherwise
	 * returns the server's error_msg verbatim. The meaning of each outcome is defined by the
	 * server, so callers should compare against "OK" and treat any other string as text to show.
	 */
	public String checkEmailExists(String inEmailAddress) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        String tag_string_req = "checkEmailExists";
        String retVal = "";

        params.add(new BasicNameValuePair("tag", tag_string_req));
        params.add(new BasicNameValuePair("email", inEmailAddress));
        
        try {
        	JSONObject responseObj = jsonParser.getJSONFromUrl(indexURL, params);
            if (responseObj.getString("success") != null) {
            	// Any success value other than 1 takes the error branch, including values such as
            	// 2. That branch then needs error and error_msg to be present.
            	if (Integer.parseInt(responseObj.getString("success")) == 1) {
                    retVal = "OK";
                } else {
                	Integer errorCode = responseObj.getInt("error");
                    String errorMsg = responseObj.getString("error_msg");
                    retVal = errorMsg;
                }
            } else {
            	retVal = "OK";
            }
        } catch(JSONException e) {
        	e.printStackTrace();
        	retVal = "JSON Exception";
		} catch(Exception e) {
        	e.printStackTrace();
        	retVal = "Java Exception";
        }
		return retVal;
	} // checkEmailExists

	/**
	 * Same request and response handling as the email check, with the screen id sent as
	 * "screenid". It returns "OK" for success 1 and otherwise the server's error_msg or an
	 * exception text.
	 */
	public String checkScreenIdExists(String inScreenId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        String tag_string_req = "checkScreenIdExists";
        String retVal = "";

        params.add(new BasicNameValuePair("tag", tag_string_req));
        params.add(new BasicNameValuePair("screenid", inScreenId));
        
        try {
        	JSONObject responseObj = jsonParser.getJSONFromUrl(indexURL, params);
            if (responseObj.getString("success") != null) {
            	if (Integer.parseInt(responseObj.getString("success")) == 1) {
                    retVal = "OK";
                } else {
                	Integer errorCode = responseObj.getInt("error");
                    String errorMsg = responseObj.getString("error_msg");
                    retVal = errorMsg;
                }
            } else {
            	retVal = "OK";
            }
        } catch(JSONException e) {
        	e.printStackTrace();
        	retVal = "JSON Exception";
        } catch(Exception e) {
        	e.printStackTrace();
        	retVal = "Java Exception";
        }
		return retVal;
	} // checkScreenIdExists

	/**
	 * Creates an account from email, screen id and password. Only after the server answers success
	 * 1 does it store all three in the default SharedPreferences. Its exception texts differ from
	 * most other methods ("JSON exception in returned data." and "Java exception in
	 * registerPlayer"), so callers matching on exact strings must allow for both forms.
	 */
	public String registerPlayer(Context baseContext, String inEmailAddress, String inScreenId, String inPassword) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        String tag_string_req = "registerPlayer";
        String retVal = "";

        params.add(new BasicNameValuePair("tag", tag_string_req));
        params.add(new BasicNameValuePair("email", inEmailAddress));
        params.add(new BasicNameValuePair("screenid", inScreenId));
        params.add(new BasicNameValuePair("password", inPassword));
        
        try {

        	JSONObject responseObj = jsonParser.getJSONFromUrl(indexURL, params);
            if (responseObj.getString("success") != null) {
            	if (Integer.parseInt(responseObj.getString("success")) == 1) {
                    retVal = "OK";
                    // The preferences are written only inside the success branch. A rejected
                    // registration therefore leaves any credentials already stored on the device
                    // unchanged.
                    SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(baseContext).edit();
        	        settings.putString("pref_email", inEmailAddress);
        	        settings.putString("pref_screenid", inScreenId);
        	        settings.putString("pref_password", inPassword);
        	        // commit writes the preferences synchronously before returning, so the stored
        	        // values are in place by the time the method returns "OK".
        	        settings.commit();
            	} else {
                	Integer errorCode = responseObj.getInt("error");
                    String errorMsg = responseObj.getString("error_msg");
                    retVal = errorMsg;
                }
            } else {
            	retVal = "OK";
            }
        } catch(JSONException e) {
        	e.printStackTrace();
        	retVal = "JSON exception in returned data.";
        } catch(Exception e) {
        	e.printStackTrace();
        	retVal = "Java exception in registerPlayer";
        }
		return retVal;
	} // registerPlayer

	/**
	 * Logs in with screen id and password. On success it stores the credentials locally, taking
	 * the email from the server's player object rather than from the caller. On a reported failure
	 * it returns the server's error_msg.
	 */
	public String loginPlayer(Context baseContext, String inScreenId, String inPassword) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        String tag_string_req = "loginPlayer";
        String retVal = "";

        params.add(new BasicNameValuePair("tag", tag_string_req));
        params.add(new BasicNameValuePair("screenid", inScreenId));
        params.add(new BasicNameValuePair("password", inPassword));
        
        try {
        	JSONObject responseObj = jsonParser.getJSONFromUrl(indexURL, params);
            if (responseObj.getString("success") != null) {
            	if (Integer.parseInt(responseObj.getString("success")) == 1) {
                    // retVal is set to "OK" before the player object is read. If "player" or its
                    // "email" is missing, the JSONException handler replaces "OK" with "JSON
                    // exception in returned data." and nothing is written to preferences.
                    retVal = "OK";
                    JSONObject playerObj = responseObj.getJSONObject("player");
                    String email = playerObj.getString("email");
                    SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(baseContext).edit();
        	        settings.putString("pref_email", email);
        	        settings.putString("pref_screenid", inScreenId);
        	        settings.putString("pref_password", inPassword);
        	        settings.commit();
            	} else {
                	Integer errorCode = responseObj.getInt("error");
                    String errorMsg = responseObj.getString("error_msg");
                    retVal = errorMsg;
                }
            } else {
            	retVal = "OK";
            }
        } catch(JSONException e) {
        	e.printStackTrace();
        	retVal = "JSON exception in returned data.";
        } catch(Exception e) {
        	e.printStackTrace();
        	retVal = "Java exception in loginPlayer";
        }
		return retVal;
	} // loginPlayer

	/**
	 * Sends the old and new password so the server can verify the change. On success only
	 * pref_password is overwritten with the new value, and the stored email and screen id stay as
	 * they were. A rejected change leaves the stored password untouched.
	 */
	public String changePassword(Context baseContext, String inScreenId, String inOldPassword, String inNewPassword) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        String tag_string_req = "changePassword";
        String retVal = "";


        params.add(new BasicNameValuePair("tag", tag_string_req));
        params.add(new BasicNameValuePair("screenid", inScreenId));
        params.add(new BasicNameValuePair("oldpassword", inOldPassword));
        params.add(new BasicNameValuePair("newpassword", inNewPassword));

        try {
        	JSONObject responseObj = jsonParser.getJSONFromUrl(indexURL, params);
            if (responseObj.getString("success") != null) {
            	if (Integer.parseInt(responseObj.getString("success")) == 1) {
                    retVal = "OK";
                    SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(baseContext).edit();
        	        settings.putString("pref_password", inNewPassword);
        	        settings.commit();
            	} else {
                	Integer errorCode = responseObj.getInt("error");
                    String errorMsg = responseObj.getString("error_msg");
                    retVal = errorMsg;
                }
            } else {
            	retVal = "OK";
            }
        } catch(JSONException e) {
        	e.printStackTrace();
        	retVal = "JSON Exception";
        } catch(Exception e) {
        	e.printStackTrace();
        	retVal = "Java Exception";
        }
		return retVal;
	} // changePassword

	/**
	 * Returns the number of active games reported for a screen id. A result of 0 can mean no
	 * games, an explicit success of 0, or a swallowed exception, and callers cannot tell these
	 * cases apart. For example, {"success":"1","numberofgames":3} gives 3.
	 */
	public int getPlayerActiveGames(String inScreenid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        String tag_string_req = "getPlayerActiveGames";
        int numberOfGames = 0;
        
        params.add(new BasicNameValuePair("tag", tag_string_req));
        params.add(new BasicNameValuePair("screenid", inScreenid));

        try {
        	JSONObject responseObj = jsonParser.getJSONFromUrl(indexURL, params);
            if (responseObj.getString("success") != null) {
            	// The test is inverted compared with the string methods. Only a success of exactly
            	// 0 short-circuits, and any other number, such as 1 or 2, leads to reading
            	// numberofgames.
            	if (Integer.parseInt(responseObj.getString("success")) == 0) {
                    numberOfGames = 0;
                } else {
                    // getInt also accepts a numeric string such as "3". A missing or non-numeric
                    // numberofgames throws JSONException, and the method then returns the 0 it
                    // started with.
                    numberOfGames = responseObj.getInt("numberofgames");
                }
            }
        } catch(JSONException e) {
        	e.printStackTrace();
        } catch(Exception e) {
        	e.printStackTrace();
        }
		return numberOfGames;
	} // getPlayerActiveGames

	/**
	 * Same shape as getPlayerActiveGames, with a different tag. It returns numberofgames when
	 * success is non-zero, and 0 on a success of 0 or on any exception.
	 */
	public int getPlayerWaitingGames(String inScreenid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        String tag_string_req = "getPlayerWaitingGames";
        int numberOfGames = 0;
        
        params.add(new BasicNameValuePair("tag", tag_string_req));
        params.add(new BasicNameValuePair("screenid", inScreenid));

        try {
        	JSONObject responseObj = jsonParser.getJSONFromUrl(indexURL, params);
            if (responseObj.getString("success") != null) {
            	if (Integer.parseInt(responseObj.getString("success")) == 0) {
                    numberOfGames = 0;
                } else {
                    numberOfGames = responseObj.getInt("numberofgames");
                }
            }
        } catch(JSONException e) {
        	e.printStackTrace();
        } catch(Exception e) {
        	e.printStackTrace();
        }
		return numberOfGames;
	} // getPlayerWaitingGames

	/**
	 * Looks up one game against the given opponent. On success it returns "OK:" followed by eight
	 * fields joined with "##": both screen ids, the four stage scores, the last move timestamp and
	 * the game result. For example, player1 alice, player2 bob, scores 12, 0, 0, 0, timestamp T
	 * and result 0 give "OK:alice##bob##12##0##0##0##T##0". Failures return the plain word
	 * "Error", not the server message.
	 */
	public String getOpponentDetailsByScreenId(Context baseContext, String inScreenid, String inPassword, String inOpponentScreenid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        String tag_string_req = "getOpponentDetailsByScreenId";
        String retVal = "";
        
        params.add(new BasicNameValuePair("tag", tag_string_req));
        params.add(new BasicNameValuePair("screenid", inScreenid));
        params.add(new BasicNameValuePair("password", inPassword));
        params.add(new BasicNameValuePair("opponentid", inOpponentScreenid));

        try {
        	JSONObject responseObj = jsonParser.getJSONFromUrl(indexURL, params);
            if (responseObj.getString("success") != null) {
            	if (Integer.parseInt(responseObj.getString("success")) == 1) {
                    JSONObject gameObject = responseObj.getJSONObject("game");
                    String player1ScreenId = gameObject.getString("player1_screen_id");
                    String player2ScreenId = gameObject.getString("player2_screen_id");
                    String stage1Score = gameObject.getString("stage1_score");
                    String stage2Score = gameObject.getString("stage2_score");
                    String stage3Score = gameObject.getString("stage3_score");
                    String stage4Score = gameObject.getString("stage4_score");
                    String lastMoveTs = gameObject.getString("last_move_ts");
                    String gameResult = gameObject.getString("game_result");
                    // The fields are concatenated as received. A field value that itself contained
                    // "##" could not be told apart from a separator once the string is split.
                    retVal = "OK:" + player1ScreenId + "##" + player2ScreenId + "##" + stage1Score + "##" + stage2Score + "##" +
                                     stage3Score + "##" + stage4Score + "##" + lastMoveTs + "##" + gameResult;
                } else {
                    retVal = "Error";
                }
            } else {
            	retVal = "Error";
            }
        } catch(JSONException e) {
        	e.printStackTrace();
        	retVal = "JSON Exception reading from server";
        } catch(Exception e) {
        	e.printStackTrace();
        	retVal = "Java Exception reading from server";
        }
		return retVal;
	} // getOpponentDetailsByScreenId

	/**
	 * Unlike the other methods, this one never parses the success value. Whenever the key exists,
	 * it reads player.player1_screen_id and returns "OK:" followed by that id. If the response
	 * lacks a player object, whatever success says, the result becomes "JSON Exception reading
	 * from server".
	 */
	public String selectRandomOpponent(Context baseContext, String inScreenId, String inPassword) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        String tag_string_req = "selectRandomOpponent";
        String retVal = "";
        String opponentScreenId = "";
        
        params.add(new BasicNameValuePair("tag", tag_string_req));
        params.add(new BasicNameValuePair("screenid", inScreenId));
        params.add(new BasicNameValuePair("password", inPassword));

        try {
        	JSONObject responseObj = jsonParser.getJSONFromUrl(indexURL, params);
            if (responseObj.getString("success") != null) {
                JSONObject playerObj = responseObj.getJSONObject("player");
                opponentScreenId = playerObj.getString("player1_screen_id");
                retVal = "OK:" + opponentScreenId;
            } else {
            	retVal = "OK";
            }
        } catch(JSONException e) {
        	e.printStackTrace();
        	retVal = "JSON Exception reading from server";
        } catch(Exception e) {
        	e.printStackTrace();
        	retVal = "Java Exception reading from server";
        }
		return retVal;
	} // selectRandomOpponent

	/**
	 * Returns the distinct screen ids of the caller's recent opponents, or null if the server
	 * reports failure or parsing fails. An empty "games" array gives an empty array, not null, so
	 * callers must check for null separately.
	 */
	public String[] getRecentOpponents(Context baseContext, String inScreenId, String inPassword) {
		String[] retVal = null;
		String player1ScreenId, player2ScreenId;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String tag_string_req = "getRecentOpponents";
        
        params.add(new BasicNameValuePair("tag", tag_string_req));
        params.add(new BasicNameValuePair("screenid", inScreenId));
        params.add(new BasicNameValuePair("password", inPassword));

        try {
        	JSONObject responseObj = jsonParser.getJSONFromUrl(indexURL, params);
            if (responseObj.getString("success") != null) {
            	if (Integer.parseInt(responseObj.getString("success")) == 1) {
                    try {
                        JSONArray gamesArray = responseObj.getJSONArray("games");
                        List<String> opponentScreenIds = new ArrayList<String>();
                        // For each game, whichever seat the caller is not in is taken as the
                        // opponent, comparing screen ids without regard to case. Games where
                        // neither seat matches the caller are skipped. For example, games
                        // (me,bob), (carol,me), (me,bob) give [bob, carol, bob] before duplicates
                        // are removed.
                        for (int i = 0; i < gamesArray.length(); i++) {
                            JSONObject singleObject = gamesArray.getJSONObject(i);
                            player1ScreenId = singleObject.getString("player1_screen_id");
                            player2ScreenId = singleObject.getString("player2_screen_id");
                            if (player1ScreenId.equalsIgnoreCase(inScreenId)) {
                            	opponentScreenIds.add(player2ScreenId);
                            } else {
                            	if (player2ScreenId.equalsIgnoreCase(inScreenId)) {
                            		opponentScreenIds.add(player1ScreenId);
								}
                            }
                        }
                        // drop duplicate opponents, keeping first-seen order
                        List<String> uniqueScreenIds = new ArrayList<String>(new LinkedHashSet<String>(opponentScreenIds));
                        // Removing duplicates is case-sensitive, unlike the seat match above. So
                        // "Bob" and "bob" would both survive. retVal is assigned only here, after
                        // the whole loop, so an error on any entry never yields a partial array.
                        retVal = uniqueScreenIds.toArray(new String[uniqueScreenIds.size()]);
                    } catch(JSONException e) {
                    	e.printStackTrace();
                    	// A failure part way through the games array discards everything collected
                    	// so far, and the caller receives null.
                    	retVal = null;
                    } catch(Exception e) {
                    	e.printStackTrace();
                    	retVal = null;
                    }
                } else {
                	// The error fields are read but retVal stays null. A reported failure
                	// therefore looks the same to the caller as an exception.
                	Integer errorCode = responseObj.getInt("error");
                    String errorMsg = responseObj.getString("error_msg");
                }
            }
        } catch(JSONException e) {
        	e.printStackTrace();
        } catch(Exception e) {
        	e.printStackTrace();
        }
		return retVal;
	} // getRecentOpponents

	/**
	 * Downloads every current game for the caller and writes one row per game into the game cache.
	 * Each row is labelled from the caller's point of view: its group (whose move, or history),
	 * the opponent, a readable result, and the time since the last move. It returns "OK" once
	 * every entry has been written, the server's error_msg on a reported failure, or an exception
	 * text naming game_cache.
	 */
	public String getAllCurrentGames(Context baseContext, String inScreenId, String inPassword) {
        // Created before the try block, so a failure while constructing it is not caught here and
        // propagates to the caller.
        SharedCode sharedCode = new SharedCode();  // used by getTimeLapse
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        String tag_string_req = "getAllCurrentGames";
        String retVal = "";
        JSONObject gameObject;
        String createdBy, createdTs, modifiedBy, modifiedTs;
        String displayResult, gameGroup;
        String lastMoveTs, timeLapse;
        String opponentScreenId;
        Long gameId, stage1GridId, stage3GridId;
        Integer gameResult, stage, stage1Score, stage2Score, stage3Score, stage4Score;
        String player1ScreenId, player2ScreenId;
        
        params.add(new BasicNameValuePair("tag", tag_string_req));
        params.add(new BasicNameValuePair("screenid", inScreenId));
        params.add(new BasicNameValuePair("password", inPassword));

        try {
        	JSONObject responseObj = jsonParser.getJSONFromUrl(indexURL, params);
            if (responseObj.getString("success") != null) {
            	if (Integer.parseInt(responseObj.getString("success")) == 1) {
                    // update the game_cache table

                    DatabaseHandler db = new DatabaseHandler(baseContext);
                    // The database is opened once before the loop and closed in the finally block
                    // below. The handle is therefore released whether the loop finishes or throws,
                    // and rows written before a failing entry are not rolled back here.
                    db.open();
                    try {
                            JSONArray gamesArray = responseObj.getJSONArray("games");
                            for (int i = 0; i < gamesArray.length(); i++) {
                                gameObject = gamesArray.getJSONObject(i);
                                // Ids, stage, scores and result arrive as strings and are parsed
                                // explicitly. A non-numeric value makes parseLong or parseInt
                                // throw NumberFormatException, which stops the loop with "Java
                                // Exception writing to game_cache".
                                gameId = Long.parseLong(gameObject.getString("game_id"));
                                player1ScreenId = gameObject.getString("player1_screen_id");
                                player2ScreenId = gameObject.getString("player2_screen_id");
                                stage = Integer.parseInt(gameObject.getString("stage"));
                                lastMoveTs = gameObject.getString("last_move_ts");
                                stage1GridId = Long.parseLong(gameObject.getString("stage1_grid_id"));
                                stage3GridId = Long.parseLong(gameObject.getString("stage3_grid_id"));
                                stage1Score = Integer.parseInt(gameObject.getString("stage1_score"));
                                stage2Score = Integer.parseInt(gameObject.getString("stage2_score"));
                                stage3Score = Integer.parseInt(gameObject.getString("stage3_score"));
                                stage4Score = Integer.parseInt(gameObject.getString("stage4_score"));
                                gameResult = Integer.parseInt(gameObject.getString("game_result"));
                                createdBy = gameObject.getString("created_by");
                                createdTs = gameObject.getString("created_ts");
                                modifiedBy = gameObject.getString("modified_by");
                                modifiedTs = gameObject.getString("modified_ts");

                                // These three are reset for every game. If the caller matches
                                // neither seat, the row is still cached, but with empty group,
                                // opponent and result instead of the previous game's values.
                                gameGroup = "";
                                opponentScreenId = "";
                                displayResult = "";
                                if (player1ScreenId.equalsIgnoreCase(inScreenId)) {
                                	// Stages 1 and 4 are player1's turn, and stages 2 and 3 are
                                	// player2's. Any other stage, for example 5, files the game
                                	// under "Game History" for both seats. For example, a player1
                                	// caller at stage 4 sees "Your Move".
                                	if (stage == 1 || stage == 4) {
                                		gameGroup = "Your Move";
									} else {
										if (stage == 2 || stage == 3) {
											gameGroup = "Their Move";
										} else {
											gameGroup = "Game History";
										}
									}
                                	opponentScreenId = player2ScreenId;
                                    // Result codes are stated from player1's side: 1 means player1
                                    // won, 4 and 6 mean player1 resigned or timed out, and 5 and 7
                                    // mean the same for player2. gameResult is a boxed Integer,
                                    // and comparing it with an int literal unboxes it, so the
                                    // comparison is by value. Any code outside 1 to 7, such as 0,
                                    // shows "Playing".
                                    if (gameResult == 1) {
                                        displayResult = "You won";
                                    } else if (gameResult == 2) {
                                        displayResult = "You lost";
                                    } else if (gameResult == 3) {
                                        displayResult = "Tied";
                                    } else if (gameResult == 4) {
                                        displayResult = "You resigned";
                                    } else if (gameResult == 5) {
                                        displayResult = "They resigned";
                                    } else if (gameResult == 6) {
                                        displayResult = "You timed out";
                                    } else if (gameResult == 7) {
                                        displayResult = "They timed out";
                                    } else {
                                        displayResult = "Playing";
                                    }
                                } else if (player2ScreenId.equalsIgnoreCase(inScreenId)) {
                                	// Mirror image of the player1 branch. A player2 caller at
                                	// stage 2 or 3 sees "Your Move", and at stage 1 or 4 sees
                                	// "Their Move".
                                	if (stage == 2 || stage == 3) {
                                		gameGroup = "Your Move";
									} else {
										if (stage == 1 || stage == 4) {
											gameGroup = "Their Move";
										} else {
											gameGroup = "Game History";
										}
									}
                                	opponentScreenId = player1ScreenId;
                                    // Codes are swapped relative to player1. For example,
                                    // game_result 1, a player1 win, shows "You lost" to a player2
                                    // caller, and 5 shows "You resigned".
                                    if (gameResult == 1) {
                                        displayResult = "You lost";
                                    } else if (gameResult == 2) {
                                        displayResult = "You won";
                                    } else if (gameResult == 3) {
                                        displayResult = "Tied";
                                    } else if (gameResult == 4) {
                                        displayResult = "They resigned";
                                    } else if (gameResult == 5) {
                                        displayResult = "You resigned";
                                    } else if (gameResult == 6) {
                                        displayResult = "They timed out";
                                    } else if (gameResult == 7) {
                                        displayResult = "You timed out";
                                    } else {
                                        displayResult = "Playing";
                                    }
                                } // opponent id match

                                // The lapse is worked out now, from the server's last move
                                // timestamp, and stored as text. The cached value therefore
                                // describes the moment of this sync, not the moment it is read.
                                timeLapse = sharedCode.getTimeLapse(lastMoveTs);  // calculate time lapse since last move 

                                // Every downloaded row is written with the literal false in the
                                // flag position between modifiedTs and gameGroup.
                                db.addGameToCache(gameId, player1ScreenId, player2ScreenId, stage, lastMoveTs, stage1GridId, stage3GridId,
                                        stage1Score, stage2Score, stage3Score, stage4Score,
                                        gameResult, createdBy, createdTs, modifiedBy, modifiedTs,
                                        false,
                                        gameGroup, opponentScreenId, timeLapse, displayResult);
                            }
                            // Reached only when every element of the games array has been parsed
                            // and written. An empty array still gives "OK".
                            retVal = "OK";
                    } catch(JSONException e) {
                        e.printStackTrace();
                        retVal = "JSON Exception writing to game_cache";
                    } catch(Exception e) {
                        e.printStackTrace();
                        retVal = "Java Exception writing to game_cache";
                    } finally {
                        db.close();
                    }
                } else {
                	Integer errorCode = responseObj.getInt("error");
                    String errorMsg = responseObj.getString("error_msg");
                    retVal = errorMsg;
                }
            } else {
            	retVal = "OK";
            }
        } catch(JSONException e) {
        	e.printStackTrace();
        	retVal = "JSON Exception";
        } catch(Exception e) {
        	e.printStackTrace();
        	retVal = "Java Exception";
        }
		return retVal;
	} // getAllCurrentGames

	/**
	 * Downloads all current grids and writes one row per grid into the grid cache through the same
	 * open, loop and close-in-finally pattern as the games sync. It returns "OK", the server's
	 * error_msg, or an exception text naming grid_cache.
	 */
	public String getAllCurrentGrids(Context baseContext, String inScreenId, String inPassword) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String tag_string_req = "getAllCurrentGrids";
        String retVal = "";
        String createdBy, createdTs, modifiedBy, modifiedTs;
        Long gameId, gridId;
        Integer gameStage;
        String gridLetters;
        
        params.add(new BasicNameValuePair("tag", tag_string_req));
        params.add(new BasicNameValuePair("screenid", inScreenId));
        params.add(new BasicNameValuePair("password", inPassword));

        try {
        	JSONObject responseObj = jsonParser.getJSONFromUrl(indexURL, params);
            if (responseObj.getString("success") != null) {
            	if (Integer.parseInt(responseObj.getString("success")) == 1) {
                    // update the grid_cache table

                    DatabaseHandler db = new DatabaseHandler(baseContext);
                    db.open();
                    try {
                            JSONArray gridsArray = responseObj.getJSONArray("grids");
                            for (int i = 0; i < gridsArray.length(); i++) {
                                JSONObject singleObj = gridsArray.getJSONObject(i);
                                // The ids are parsed from strings with parseLong, while game_stage
                                // is read with getInt, which also accepts a numeric string. Either
                                // kind of bad value aborts the remaining grids.
                                gridId = Long.parseLong(singleObj.getString("grid_id"));
                                gameId = Long.parseLong(singleObj.getString("game_id"));
                                gameStage = singleObj.getInt("game_stage");
                                gridLetters = singleObj.getString("grid_letters");
                                createdBy = singleObj.getString("created_by");
                                createdTs = singleObj.getString("created_ts");
                                modifiedBy = singleObj.getString("modified_by");
                                modifiedTs = singleObj.getString("modified_ts");

                                // Each grid is stored with its letters exactly as received and the
                                // literal false in the final flag position. Grids already written
                                // stay written if a later one fails.
                                db.addGridToCache(gridId, gameId, gameStage, gridLetters, createdBy, createdTs, modifiedBy, modifiedTs, false);
                            }
                            retVal = "OK";
                    } catch(JSONException e) {
                        e.printStackTrace();
                        retVal = "JSON Exception writing to grid_cache";
                    } catch(Exception e) {
                        e.printStackTrace();
                        retVal = "Java Exception writing to grid_cache";
                    } finally {
                        db.close();
                    }
                } else {
                	Integer errorCode = responseObj.getInt("error");
                    String errorMsg = responseObj.getString("error_msg");
                    retVal = errorMsg;
                }
            } else {
            	retVal = "OK";
            }
        } catch(JSONException e) {
        	e.printStackTrace();
        	retVal = "JSON Exception";
        } catch(Exception e) {
        	e.printStackTrace();
        	retVal = "Java Exception";
        }
		return retVal;
	} // getAllCurrentGrids

	/**
	 * Downloads all current words and caches one row per word, in the same way as the grid sync.
	 * It returns "OK", the server's error_msg, or an exception text naming word_cache.
	 */
	public String getAllCurrentWords(Context baseContext, String inScreenId, String inPassword) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String tag_string_req = "getAllCurrentWords";
        String retVal = "";
        String createdBy, createdTs, modifiedBy, modifiedTs;
        Long gameId, gridId, wordId;
        Integer score;
        String word;
        
        params.add(new BasicNameValuePair("tag", tag_string_req));
        params.add(new BasicNameValuePair("screenid", inScreenId));
        params.add(new BasicNameValuePair("password", inPassword));
        
        try {
        	JSONObject responseObj = jsonParser.getJSONFromUrl(indexURL, params);
            if (responseObj.getString("success") != null) {
            	// update the word_cache table

            	if (Integer.parseInt(responseObj.getString("success")) == 1) {
                    DatabaseHandler db = new DatabaseHandler(baseContext);
                    db.open();
                    try {
                            // A response with success 1 but no "words" array throws JSONException
                            // here, and the method returns "JSON Exception writing to word_cache"
                            // after the database has been closed.
                            JSONArray wordsArray = responseObj.getJSONArray("words");
                            for (int i = 0; i < wordsArray.length(); i++) {
                                JSONObject singleObj = wordsArray.getJSONObject(i);
                                gameId = Long.parseLong(singleObj.getString("game_id"));
                                gridId = Long.parseLong(singleObj.getString("grid_id"));
                                wordId = Long.parseLong(singleObj.getString("word_id"));
                                word = singleObj.getString("word");
                                // The score is read with getInt, while the three ids are parsed
                                // from strings. A word row is written only if all of its fields
                                // parse.
                                score = singleObj.getInt("score");
                                createdBy = singleObj.getString("created_by");
                                createdTs = singleObj.getString("created_ts");
                                modifiedBy = singleObj.getString("modified_by");
                                modifiedTs = singleObj.getString("modified_ts");

                                db.addWordToCache(gameId, gridId, wordId, word, score, createdBy, createdTs, modifiedBy, modifiedTs, false);
                            }
                            retVal = "OK";
                    } catch(JSONException e) {
                        e.printStackTrace();
                        retVal = "JSON Exception writing to word_cache";
                    } catch(Exception e) {
                        e.printStackTrace();
                        retVal = "Java Exception writing to word_cache";
                    } finally {
                        db.close();
                    }
                } else {
                	Integer errorCode = responseObj.getInt("error");
                    String errorMsg = responseObj.getString("error_msg");
                    retVal = errorMsg;
                }
            } else {
            	retVal = "OK";
            }
        } catch(JSONException e) {
        	e.printStackTrace();
        	retVal = "JSON Exception";
        } catch(Exception e) {
        	e.printStackTrace();
        	retVal = "Java Exception";
        }
		return retVal;
	} // getAllCurrentWords
	
	/**
	 * Asks the server to start a game against the given opponent and returns its id. 0 covers an
	 * explicit success of 0, a missing success key, and every exception, so callers should treat 0
	 * as failure.
	 */
	public long createNewGame(String inScreenId, String inPassword, String inOpponentScreenId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        String tag_string_req = "createNewGame";
        long newGameId = 0;
        
        params.add(new BasicNameValuePair("tag", tag_string_req));
        params.add(new BasicNameValuePair("screenid", inScreenId));
        params.add(new BasicNameValuePair("password", inPassword));
        params.add(new BasicNameValuePair("opponentid", inOpponentScreenId));

        try {
        	JSONObject responseObj = jsonParser.getJSONFromUrl(indexURL, params);
            if (responseObj.getString("success") != null) {
            	// Here success is parsed as a long, and only exactly 0 means failure. Any other
            	// number leads to reading the new id.
            	if (Long.parseLong(responseObj.getString("success")) == 0) {
                    newGameId = 0;
                } else {
                	// The id is read from "gameid", while the cache responses name the same kind
                	// of value "game_id". For example, {"success":"1","gameid":57} returns 57.
                	newGameId = responseObj.getLong("gameid");
                }
            }
        } catch(JSONException e) {
        	e.printStackTrace();
        } catch(Exception e) {
        	e.printStackTrace();
        }
		return newGameId;
	} // createNewGame

	/**
	 * Sends a full game row for the server to update. Every value goes out as the string the
	 * caller supplied, with no parsing or checking here. It returns "OK" on success 1, otherwise
	 * the server's error_msg or an exception text.
	 */
	public String updateGameRow(String inScreenId, String inPassword, String inGameId, String inStage,
			String inLastMoveTs, String inStage1GridId, String inStage3GridId,
			String inStage1Score, String inStage2Score, String inStage3Score, String inStage4Score,
			String inGameResult, String inModifiedBy) {
		
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String tag_string_req = "updateGameRow";
        String retVal = "";
        
        params.add(new BasicNameValuePair("tag", tag_string_req));
        params.add(new BasicNameValuePair("screenid", inScreenId));
        params.add(new BasicNameValuePair("password", inPassword));
        params.add(new BasicNameValuePair("game_id", inGameId));
        params.add(new BasicNameValuePair("stage", inStage));
        params.add(new BasicNameValuePair("last_move_ts", inLastMoveTs));
        params.add(new BasicNameValuePair("stage1_grid_id", inStage1GridId));
        params.add(new BasicNameValuePair("stage3_grid_id", inStage3GridId));
        params.add(new BasicNameValuePair("stage1_score", inStage1Score));
        params.add(new BasicNameValuePair("stage2_score", inStage2Score));
        params.add(new BasicNameValuePair("stage3_score", inStage3Score));
        params.add(new BasicNameValuePair("stage4_score", inStage4Score));
        params.add(new BasicNameValuePair("game_result", inGameResult));
        params.add(new BasicNameValuePair("modified_by", inModifiedBy));
        
        try {
        	JSONObject responseObj = jsonParser.getJSONFromUrl(indexURL, params);
            if (responseObj.getString("success") != null) {
            	if (Integer.parseInt(responseObj.getString("success")) == 1) {
                    retVal = "OK";
                } else {
                	Integer errorCode = responseObj.getInt("error");
                    String errorMsg = responseObj.getString("error_msg");
                    retVal = errorMsg;
                }
            } else {
            	retVal = "OK";
            }
        } catch(JSONException e) {
        	// In these three update methods, retVal is set before the stack trace is printed; the
        	// outcome is the same as in the other methods.
        	retVal = "JSON Exception";
        	e.printStackTrace();
        } catch(Exception e) {
        	retVal = "Java Exception";
        	e.printStackTrace();
        }
		return retVal;
	} // updateGameRow

	/**
	 * Sends one grid's letters and stage for the given grid and game ids. Values are forwarded
	 * unchanged as strings, and the result follows the same "OK", error_msg or exception-text rule
	 * as updateGameRow.
	 */
	public String updateGridRow(String inScreenId, String inPassword, String inGridId, String inGameId,
			String inGameStage, String inGridLetters, String inModifiedBy) {
		
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String tag_string_req = "updateGridRow";
        String retVal = "";
        
        params.add(new BasicNameValuePair("tag", tag_string_req));
        params.add(new BasicNameValuePair("screenid", inScreenId));
        params.add(new BasicNameValuePair("password", inPassword));
        params.add(new BasicNameValuePair("grid_id", inGridId));
        params.add(new BasicNameValuePair("game_id", inGameId));
        params.add(new BasicNameValuePair("game_stage", inGameStage));
        params.add(new BasicNameValuePair("grid_letters", inGridLetters));
        params.add(new BasicNameValuePair("modified_by", inModifiedBy));

        try {
        	JSONObject responseObj = jsonParser.getJSONFromUrl(indexURL, params);
            if (responseObj.getString("success") != null) {
            	if (Integer.parseInt(responseObj.getString("success")) == 1) {
                    retVal = "OK";
                } else {
                	Integer errorCode = responseObj.getInt("error");
                    String errorMsg = responseObj.getString("error_msg");
                    retVal = errorMsg;
                }
            } else {
            	retVal = "OK";
            }
        } catch(JSONException e) {
        	retVal = "JSON Exception";
        	e.printStackTrace();
        } catch(Exception e) {
        	retVal = "Java Exception";
        	e.printStackTrace();
        }
		return retVal;
	} // updateGridRow

	/**
	 * Sends one scored word for the server to store under the given game, grid and word ids,
	 * including both creator and modifier. The returned status follows the same rule as the other
	 * update methods.
	 */
	public String addWordRow(String inScreenId, String inPassword, String inGameId, String inGridId,
			String inWordId, String inWord, String inScore,
			String inCreatedBy, String inModifiedBy) {
		
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String tag_string_req = "addWordRow";
        String retVal = "";
        
        params.add(new BasicNameValuePair("tag", tag_string_req));
        params.add(new BasicNameValuePair("screenid", inScreenId));
        params.add(new BasicNameValuePair("password", inPassword));
        params.add(new BasicNameValuePair("game_id", inGameId));
        params.add(new BasicNameValuePair("grid_id", inGridId));
        params.add(new BasicNameValuePair("word_id", inWordId));
        params.add(new BasicNameValuePair("word", inWord));
        params.add(new BasicNameValuePair("score", inScore));
        params.add(new BasicNameValuePair("created_by", inCreatedBy));
        params.add(new BasicNameValuePair("modified_by", inModifiedBy));
        
        try {
        	JSONObject responseObj = jsonParser.getJSONFromUrl(indexURL, params);
            if (responseObj.getString("success") != null) {
            	if (Integer.parseInt(responseObj.getString("success")) == 1) {
                    retVal = "OK";
                } else {
                	Integer errorCode = responseObj.getInt("error");
                    String errorMsg = responseObj.getString("error_msg");
                    retVal = errorMsg;
                }
            } else {
            	retVal = "OK";
            }
        } catch(JSONException e) {
        	retVal = "JSON Exception";
        	e.printStackTrace();
        } catch(Exception e) {
        	retVal = "Java Exception";
        	e.printStackTrace();
        }
		return retVal;
	} // addWordRow

	/**
	 * Reports the device's android.os.Build fields and OS release for a screen id. The method
	 * returns nothing, and whatever the server answers, or whatever exception occurs, nothing
	 * reaches the caller apart from printed stack traces.
	 */
	public void reportDeviceInfo(String inScreenid) {

        String tag_string_req, fld_android, fld_board, fld_bootloader,
        	fld_brand, fld_device, fld_display, fld_fingerprint,
        	fld_hardware, fld_host, fld_id, fld_manufacturer,
        	fld_model, fld_product, fld_radio, fld_tags,
        	fld_type, fld_user;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
        tag_string_req = "reportDeviceInfo";
        // Build statement
        fld_android = Build.VERSION.RELEASE;
        // Each Build constant is copied into its own local and then added under a lower-case key.
        // The keys sent are the Build field names except "android", which carries VERSION.RELEASE.
        fld_board = Build.BOARD;
        fld_bootloader = Build.BOOTLOADER;
        fld_brand = Build.BRAND;
        fld_device = Build.DEVICE;
        fld_display = Build.DISPLAY;
        fld_fingerprint = Build.FINGERPRINT;
        fld_hardware = Build.HARDWARE;
        fld_host = Build.HOST;
        fld_id = Build.ID;
        fld_manufacturer = Build.MANUFACTURER;
        fld_model = Build.MODEL;
        fld_product = Build.PRODUCT;
        fld_radio = Build.RADIO;
        fld_tags = Build.TAGS;
        fld_type = Build.TYPE;
        fld_user = Build.USER;

        params.add(new BasicNameValuePair("tag", tag_string_req));
        params.add(new BasicNameValuePair("screenid", inScreenid));
        params.add(new BasicNameValuePair("android", fld_android));
        params.add(new BasicNameValuePair("board", fld_board));
        params.add(new BasicNameValuePair("bootloader", fld_bootloader));
        params.add(new BasicNameValuePair("brand", fld_brand));
        params.add(new BasicNameValuePair("device", fld_device));
        params.add(new BasicNameValuePair("display", fld_display));
        params.add(new BasicNameValuePair("fingerprint", fld_fingerprint));
        params.add(new BasicNameValuePair("hardware", fld_hardware));
        params.add(new BasicNameValuePair("host", fld_host));
        params.add(new BasicNameValuePair("id", fld_id));
        params.add(new BasicNameValuePair("manufacturer", fld_manufacturer));
        params.add(new BasicNameValuePair("model", fld_model));
        params.add(new BasicNameValuePair("product", fld_product));
        params.add(new BasicNameValuePair("radio", fld_radio));
        params.add(new BasicNameValuePair("tags", fld_tags));
        params.add(new BasicNameValuePair("type", fld_type));
        params.add(new BasicNameValuePair("user", fld_user));

        try {
        	JSONObject responseObj = jsonParser.getJSONFromUrl(indexURL, params);
            if (responseObj.getString("success") != null) {
            	// A reply other than success 1 only has its error fields read. If they are
            	// missing, the resulting JSONException is printed and the method still returns
            	// normally.
            	if (Integer.parseInt(responseObj.getString("success")) != 1) {
                	Integer errorCode = responseObj.getInt("error");
                    String errorMsg = responseObj.getString("error_msg");
                }
            }
        } catch(JSONException e) {
        	e.printStackTrace();
        } catch(Exception e) {
        	e.printStackTrace();
        }

	} // reportDeviceInfo

	/**
	 * Fetches unread messages and returns each one as "screenId##gameId##message". For example,
	 * {"screen_id":"bob","game_id":"17","message":"hi"} becomes "bob##17##hi". An explicit server
	 * failure gives an empty list, while a missing success key or any exception gives null, so
	 * callers must handle both.
	 */
	public ArrayList<String> getUnreadMessages(String inScreenId) {
		ArrayList<String> retMessages = new ArrayList<String>();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String tag_string_req = "getUnreadMessages";
        String messageScreenId, messageGameId, encodedMessage, decodedMessage, returnedMessage;
        
        params.add(new BasicNameValuePair("tag", tag_string_req));
        params.add(new BasicNameValuePair("screenid", inScreenId));

        try {
        	JSONObject responseObj = jsonParser.getJSONFromUrl(indexURL, params);
            if (responseObj.getString("success") != null) {
            	if (Integer.parseInt(responseObj.getString("success")) == 1) {
            		// add all the unread messages as an ArrayList
            		JSONArray messageArray = responseObj.getJSONArray("messages");
            		// Messages are added in array order. If one entry lacks a field, the exception
            		// handler returns null, and messages already collected are dropped.
            		for (int i = 0; i < messageArray.length(); i++) {
            			JSONObject singleObject = messageArray.getJSONObject(i);
            			messageScreenId = singleObject.getString("screen_id");
            			messageGameId = singleObject.getString("game_id");
            			encodedMessage = singleObject.getString("message");
            			decodedMessage = encodedMessage;  // don't bother decoding
            			returnedMessage = messageScreenId + "##" + messageGameId + "##" + decodedMessage;
            			retMessages.add(returnedMessage);
            		}
                } else {
                	Integer errorCode = responseObj.getInt("error");
                    String errorMsg = responseObj.getString("error_msg");
                    // An early return with the list still empty, so callers can tell a reported
                    // failure from a communication or parsing error, which gives null.
                    return retMessages;
                }
            } else {
	            // Reached only if getString returns null for success. Here that produces null,
	            // unlike the string methods, which report "OK" in the same branch.
	            return null;
            }
        } catch(JSONException e) {
        	e.printStackTrace();
        	return null;
        } catch(Exception e) {
        	e.printStackTrace();
        	return null;
        }
		// Reached after a successful loop. An empty "messages" array gives an empty list.
		return retMessages;
	} // getUnreadMessages
	
} // class WebServices
