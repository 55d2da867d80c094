/*
 * Fetches a user's profile from the server, refreshes the local database with it and returns it to
 * a ChatListCallback as a one-element Ticket list. The background step posts a fixed "getusr1"
 * field plus three arguments to the URL passed in as action. The field names depend on whether
 * action equals one decoded value. handleResponse parses the JSON reply on the UI thread. A full
 * profile updates ChatDatabase, starts a SavedContactUpdateTask and delivers a detailed Ticket. A
 * profile lacking gender or age delivers a short Ticket of the id and two decoded content strings.
 * Other replies end in onComplete.
 */
package app.chat;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoTask extends AsyncTask {

	String tag = UserInfoTask.class.getSimpleName();
	ChatListCallback callback;
	Context context;
	String action, result;
	boolean failed = false;
	List<NameValuePair> params;
	ChatDatabase database;
	/**
	 * Taken from the first argument so handleResponse can parse it as the database key and reuse
	 * it as the ticket title.
	 */
	String userId;

	public UserInfoTask(Context context, String action, ChatListCallback callback) {
		this.callback = callback;
		this.context = context;
		this.action = action; 
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		params = new ArrayList<NameValuePair>();
		failed = false;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return sendRequest((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResponse((String) result);
	}

	protected String sendRequest(String... urls) {
		try {
			params.add(new BasicNameValuePair(decode(22, (short) 49, 37),
					"getusr1"));
			userId = urls[0];
			// The action value is both the POST target and the switch between the two field
			// layouts. Both layouts send the second, first and third arguments, in that order,
			// under different field names.
			if(action.equals(decode(75, (short) 56, 0))){
				params.add(new BasicNameValuePair(decode(87, (short) 61, 37),
						urls[1]));
				params.add(new BasicNameValuePair("userqbid", urls[0]));
				params.add(new BasicNameValuePair("myk", urls[2]));
			}else{
				params.add(new BasicNameValuePair(decode(4, (short) 49, 39),
					urls[1]));
				// This is the only read of seed. Half of it becomes the decode start, so changing
				// seed changes this field name.
				params.add(new BasicNameValuePair(decode(81, (byte) (seed>>>1), 37),
						urls[0]));
				params.add(new BasicNameValuePair(decode(93, (short) 56, 37),
						urls[2]));
			}
			
			// Any exception, including a too-short argument array, sets failed and leaves result
			// null.
			result = NetworkUtils.postForm(context, action, params);
		} catch (Exception e) {
			failed = true;
		}
		return result;
	}

	protected void handleResponse(String result) {
		super.onPostExecute(result);
		database = ChatDatabase.getInstance(context);
		if (failed)
			callback.onComplete();
		else {
		 try {

				JSONObject jObj = new JSONObject(result);
				if (jObj != null) {
					// The reply must carry the status key. Only the first compared status value
					// goes on to read info.
					if (jObj.has(decode(0, (short) 59, 41))) {
						String userid = jObj.getString(decode(0, (short) 59, 41));
						if (userid.equals(decode(22, (short) 1, 43))) {
							// info holds a nested JSON object as a string, so it is parsed a
							// second time.
							String info = jObj.getString("info");
							JSONObject infoj = new JSONObject(info);
							// Gender and age together select the full profile path. Without
							// either, the reply is handled as a short profile.
							if(infoj.has("tag_gender")&& infoj.has("tag_age")){
								String tag_gender = infoj.getString("tag_gender");
								String tag_age = infoj.getString("tag_age");
								// These keys are required too. Any missing one throws
								// JSONException, which skips the update and reports onComplete.
								String tag_country = infoj.getString("tag_country");
								String tag_interests = infoj.getString("tag_interests");
								String tag_relationship = infoj.getString("tag_relationship");
								String tag_friendsonly = infoj.getString("tag_friendsonly");
								String tag_publicusersetting = infoj.getString("tag_publicusersetting");
								String tag_allowcalls = infoj.getString("tag_allowcalls");
								String tag_allowvoicecalls = infoj.getString("tag_allowvoicecalls");
								String tag_showmyloc = infoj.getString("tag_showmyloc");
								String tag_showmeonline = infoj.getString("tag_showmeonline");
								String tag_recnotif = infoj.getString("tag_recnotif");
								String statusmsg = infoj.getString(decode(4, (short) 49, 39));
								String phoneNumber = infoj.getString("phonenumber");
								String profileImg = infoj.getString(decode(32, (short) 60, 40));
								String thumbImg = infoj.getString(decode(16, (short) 60, 39)); 
								String content = infoj.getString(decode(12, (short) 67, 35));
								String icontent = infoj.getString(decode(29, (short) 62, 36));
								// The decoded fields go to the database and the ticket. The
								// still-encoded content and icontent go to SavedContactUpdateTask
								// below.
								String image = AppUtils.base64Decode(content);
								String icon = AppUtils.base64Decode(icontent);
								
								try{
									 // Uri.decode undoes percent-encoding after the base64 step. A
									 // failure keeps whatever was decoded up to that point.
									 icon = Uri.decode(icon);
									 	 image = Uri.decode(image);
								 	 }catch(Exception ex){}
								// userId must be numeric here. A NumberFormatException is not a
								// JSONException, so the handler below does not catch it.
								database.updateFriendDetails(Integer.parseInt(userId),
										tag_age,
										tag_country, 
										tag_gender,
										tag_interests, 
										tag_relationship,
										tag_friendsonly,
										tag_publicusersetting,
										tag_showmyloc, 
										tag_recnotif, 
										tag_showmeonline, 
										tag_allowcalls, 
										tag_allowvoicecalls, 
										icon, 
										image,
										statusmsg,
										profileImg, 
										thumbImg,
										phoneNumber);
								// The follow-up update runs on its own, and its callback discards
								// the result. The local update always happens first.
								new SavedContactUpdateTask(context, new EmptyCallback(this)).execute(
										new String[]{userId,content,icontent,profileImg,thumbImg,phoneNumber}
										);
						        ArrayList<Ticket> tickets = new ArrayList<Ticket>();
						        // Ticket takes eighteen strings. Here statusmsg fills the
						        // thirteenth slot and icon and image the fifteenth and sixteenth,
						        // so a change to the constructor must keep this call and
						        // LocalUserTask's in step.
						        tickets.add(new Ticket(tag_gender, 
												tag_country, 
												tag_interests,
												tag_age, 
												tag_relationship,
												tag_publicusersetting,
												tag_friendsonly, 
												tag_allowcalls, 
												tag_allowvoicecalls, 
												tag_showmeonline, 
												tag_showmyloc, 
												tag_recnotif, 
												statusmsg, 
												phoneNumber, 
												icon, image, 
												profileImg, 
												thumbImg));
								tickets.get(0).title = userId; // the member's id, as the short ticket below carries it
								callback.onResult(tickets);
							}else{
								   // On this path content and icontent are optional. If the first
								   // read fails both stay empty, and if only the second fails
								   // icontent stays empty.
								   ArrayList<Ticket> tickets = new ArrayList<Ticket>();
								   String content = "";
								   String icontent = "";
								   
								   try{
								   content = AppUtils.base64Decode(infoj.getString(decode(12, (short) 67, 35)));
								   icontent = AppUtils.base64Decode(infoj.getString(decode(29, (short) 62, 36)));
								   }catch(Exception ex){}
												try{
													 icontent = Uri.decode(icontent);
												 	 // content goes through URLDecoder rather than
												 	 // Uri.decode, and URLDecoder also turns '+' into a
												 	 // space.
												 	 content = URLDecoder.decode(content);
												}catch(Exception ex){}
										        // The three-argument Ticket carries only the id and
										        // the two decoded strings, with icontent first.
										        tickets.add(new Ticket(userId,
																			 icontent,
																			  content));
									
								  callback.onResult(tickets);
							}
						
						} else if (userid.equals(decode(22, (short) 0, 43))) {
							// An unrecognised status value reports onComplete as well.
							callback.onComplete();
                          
						} else {
							callback.onComplete();
						}

					} else {
						callback.onComplete();
					}
				}

		   } catch (JSONException e) {
			// A malformed reply, a missing required key or an info value that is not an object all
			// land here as onComplete.
			callback.onComplete();

		   }
	     }
    	
	}

	// Rebuilds a string from the encoded byte table.
	private static String decode(int offset, short start, int lengthKey) {
		// The output has 44 - lengthKey bytes, and the first is start + 48. The index starts at 97
		// - offset, and each later byte subtracts the entry there and adds 1 before the index
		// moves on.
		int length = 44 - lengthKey;
		int value = start + 48;
		byte[] table = encodedBytes;
		int index = 97 - offset;
		int pos = 0;
		byte[] out = new byte[length];
		if (table == null) {
			value = length + -index + 1;
			index++;
		}
		while (true) {
			int current = pos;
			pos++;
			out[current] = (byte) value;
			if (pos == length) {
				return new String(out, 0).intern();
			}
			value = value + -table[index] + 1;
			index++;
		}
	}


	private static final byte[] encodedBytes = new byte[] 
					   	         		    { 97, 119, -91, -49, 8, -17, 12, -2, 7, -19, -11, 25, -14, 8, 1, 6, 3, 15, -12, 10, 6, 1, -11, 1, 5, -2, 58, 12, 1, 
			         		                    -71, 1, 1, 74, -75, 26, -12, 8, -7, 1, 13, 3, -10, 1, 63, -52, -11, 3, 52, 7, 1, 1, 6, -55, -17, 13, 63, -35, -2, 
			         		                    40, -23, -13, 13, 4, -8, 33, 12, -18, 1, 6, 7, -7, -2, 14, -11, 9, -1, -16, 12, -5, 2, 1, -2, 2, 8, -12, 0, 20, -18, 
			         		                    0, 3, 7, -5, 13, -14, 8, 1, 6, 7, -19 };
   	            private static int seed = 138;
}
