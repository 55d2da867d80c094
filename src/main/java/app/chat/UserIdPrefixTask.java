/*
 * Prefixes each id in a list with "z" on a background thread and hands the joined list to an
 * ObjectCallback on the main thread. The ids arrive joined by "," inside quotes, without outer
 * quotes, and leave in the same form. prefixUserIds sets the failed field on any exception;
 * handleResult reads it to choose between onObjectResult and onComplete.
 */
package app.chat;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserIdPrefixTask extends AsyncTask<String, String, String> {

	ObjectCallback db_callback;

	String result;

	boolean failed = false;

	String placeholder = "###############";

	public UserIdPrefixTask(ObjectCallback db_callback) {
		this.db_callback = db_callback;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		failed = false;
	}
	@Override
	protected String doInBackground(String... params) {
		return prefixUserIds(params);
	}
	@Override
	protected void onPostExecute(String result) {
		handleResult(result);
	}

	protected String prefixUserIds(String... params){
		try
		{
			// Input a","b becomes "a","b", then a","b after the first and last quotes go, splits
			// into a and b, and joins back as za","zb; an empty input splits into one empty id and
			// gives just z.
			String json = String.format("\"%s\"", params[0]);
			if (json.length() > 0)
			{
				json = stripTrailingQuote(json.substring(1));
			}
			List<String> groupList = new ArrayList<String>(Arrays.asList(json.split("\",\"")));

			//prefix with "z"
			List<String> newList = new ArrayList<String>();
			if(groupList != null){
				if(groupList.size()>0){
					for(int i = 0; i <groupList.size();i++)
					{
						String newString ="z" + groupList.get(i);
						newList.add(newString);
					}
				}
			}

			if(newList != null){
				if(newList.size() > 0){
					result = TextUtils.join("\",\"", newList);
				}
			}

		}
		catch(Exception e)
		{
			failed = true;
		}
		return result;
	}

	/**
	 * failed or a null result goes to onComplete; otherwise onObjectResult, falling back to
	 * onComplete if it throws.
	 */
	protected void handleResult(String result) {
		super.onPostExecute(result);
		if (failed || result == null) {
			db_callback.onComplete();
		} else {
			try{
				this.db_callback.onObjectResult(result);
			}catch(Exception e){
				db_callback.onComplete();
			}

		}
	}

	/**
	 * Removes at most one trailing quote, so ab" becomes ab and ab"" becomes ab"; empty input is
	 * returned as is.
	 */
	public String stripTrailingQuote(String input){
		if (input.length() > 0){
			char last = input.charAt(input.length() - 1);
			if (last == '"'){
				return input.substring(0, input.length() - 1);
			}
		}
		return input;
	}

}
