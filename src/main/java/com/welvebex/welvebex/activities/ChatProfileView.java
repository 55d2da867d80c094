/*
 * Shows another user's profile. On creation it checks the local friend table: for a stored friend
 * it fills the views from that row, and in either case it starts a UserInfoTask whose callback
 * object receives this activity. Clicks go through onClick to the album pager, the large image
 * screen, a friend request confirmation or an abuse report dialog, and the listener objects given
 * to those dialogs call back into public methods such as sendFriendRequest and reportAbuse. Keys,
 * column names and form fields are rebuilt at run time by decodeString from a fixed byte table.
 */
package com.welvebex.welvebex.activities;

import com.nostra13.universalimageloader.core.ImageLoader;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import app.chat.ActionBarHeader;
import app.chat.ActivityTracker;
import app.chat.AdLoadListener;
import app.chat.AppUtils;
import app.chat.CancelClickListener;
import app.chat.ChatConstants;
import app.chat.ChatDatabase;
import app.chat.ChatProfileCallback;
import app.chat.ChatProfileCancelListener;
import app.chat.ChatProfileCloseListener;
import app.chat.ChatProfileHolder;
import app.chat.ChatProfileImageListener;
import app.chat.ChatProfileJsonHandler;
import app.chat.ChatProfileLoader;
import app.chat.ChatProfileRetryListener;
import app.chat.ConfirmClickListener;
import app.chat.DeviceUtils;
import app.chat.DialogUtils;
import app.chat.ProfileLoadCallback;
import app.chat.ImageOptions;
import app.chat.UrlHelper;
import com.google.gson.Gson;
import app.chat.MapFragment;
import app.chat.MessageUrlBuilder;
import com.loopj.android.http.RequestParams;
import app.chat.ProfileImageLoadListener;
import app.chat.ReportAbuseTask;
import app.chat.ReportCallback;
import app.chat.SendPzRequest;
import app.chat.Ticket;
import app.chat.UserInfoTask;
import app.chat.UserPrefs;
import com.loopj.android.http.AsyncHttpClient;
import app.chat.ServerOverride;

public class ChatProfileView  extends SherlockFragmentActivity implements View.OnClickListener
{
  ChatDatabase database;
  
  public TextView  checkInMessageView,genderView,ageView,interestView,countryView,relationshipView;
  TextView distanceView;
  
  public Button friendRequestButton;
  Button acceptButton,declineButton,sendMessageButton;
  
  /**
   * Image URLs for openAlbum, which only starts the pager when this list is non-empty; nothing in
   * this class adds to it.
   */
  public ArrayList<String> albumUrls = new ArrayList<String>();
  
  Intent intent;
  /**
   * String arrays from resources, indexed directly by the numeric age, interest, relationship and
   * country codes stored in the friend table.
   */
  public String[] ageNames,interestNames,relationshipNames,countryNames;

  LinearLayout  twoButtonLayout;
  
  public Button      reportAbuseButton;
  public ImageButton albumButton;
  
  /**
   * Set from the user_id extra, which gives 0 when absent, and reset by loadProfile from its
   * argument.
   */
  public int  userId;
  
  ImageView  profileImageView;
  
  String  friendName,userName;
  
  String logTag = ChatProfileView.class.getSimpleName();
  
  /**
   * Only read here: a click on the profile image opens the large image screen only while this is
   * true.
   */
  public  boolean      hasLargeImage   = false;
  
  /**
   * Photo path taken from the friend row; it is turned into a full URL for the large image and the
   * reload, and it is posted by sendChatMessage.
   */
  public  String photoUrl;
  
  UserPrefs userSession;
  
  public ArrayList<Ticket> photoList;
  
  public  Ticket friendRequestData;
	
  Boolean friendRequestSent = false;
  /**
   * Static, so the last known location carries across instances; it stays at 0.0, or at the
   * previous value, when ActivityTracker has no location.
   */
  static double latitude;
  static double longitude;
  
  
  private AdView adView;
	
  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
    // Window features must be requested before the content view is set, which is why this comes
    // ahead of super.onCreate and setContentView.
    requestWindowFeature(5L);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.other_user_profile);
    database=ChatDatabase.getInstance(this);
     
    intent = getIntent();
    userId = intent.getIntExtra("user_id",0);
    friendName          = intent.getStringExtra("friendsname");
    userSession    = new UserPrefs(this);
    ageNames    =  getResources().getStringArray(R.array.age_arrays);
    interestNames    =  getResources().getStringArray(R.array.interest_arrays);
    relationshipNames=  getResources().getStringArray(R.array.relationship_arrays);
    countryNames    =  getResources().getStringArray(R.array.country_arrays);
    
    Location lastLoc = ActivityTracker.getLastLocation();
    if(lastLoc != null)
    {
   	  latitude =  lastLoc.getLatitude();
   	  longitude =  lastLoc.getLongitude(); 
    }
    
    // The banner ad starts loading on creation and is then paused, resumed and destroyed along
    // with the activity lifecycle.
    adView = (AdView)this.findViewById(R.id.adView);
  	adView.setAdListener(new AdLoadListener(this));
  	AdRequest adRequest = new AdRequest.Builder().build();
  	adView.loadAd(adRequest);
  	
    
    checkInMessageView=(TextView)findViewById(R.id.textView_checkinmessage);
    distanceView=(TextView)findViewById(R.id.textView_otneruserdistance);
    friendRequestButton =(Button)findViewById(R.id.button_otheruserfriendreq);
    acceptButton=(Button)findViewById(R.id.button_otheruseraccept);
    declineButton=(Button)findViewById(R.id.button_otheruserdecline);
    sendMessageButton=(Button)findViewById(R.id.button_otherusersendmsg);
    reportAbuseButton = (Button)findViewById(R.id.button_otheruserreportabuse);
    albumButton = (ImageButton)findViewById(R.id.button_albumimages);
    genderView= (TextView)findViewById(R.id.textView_gender);
    ageView = (TextView)findViewById(R.id.textView_age);
    countryView = (TextView)findViewById(R.id.textView_coutry);
    interestView =(TextView)findViewById(R.id.textView_interest);
    relationshipView = (TextView)findViewById(R.id.textView_relationship);
    profileImageView = (ImageView)findViewById(R.id.imageView_otheruser);
    twoButtonLayout = (LinearLayout)findViewById(R.id.lay_twobutton);
    
    // The friend request button starts disabled, and loadProfile hides it entirely for users
    // already stored as friends.
    friendRequestButton.setEnabled(false);
    friendRequestButton.setOnClickListener(this);
    reportAbuseButton.setOnClickListener(this);
    albumButton.setOnClickListener(this);
    profileImageView.setOnClickListener(this);
	albumButton.setEnabled(false);
    checkInMessageView.setMovementMethod(new ScrollingMovementMethod());
    
    
    // Only the row count is needed here, so the cursor is closed at once; loadProfile opens its
    // own cursor.
    Cursor chatCursor = database.getFriend(userId);
    int friendCount = chatCursor.getCount();
    chatCursor.close();
    // Known friend: the views are filled from the local row right away and the spinner is hidden,
    // while UserInfoTask still fetches fresh data with ChatProfileLoader as its callback.
    if(friendCount!=0)
    {
  	  loadProfile(String.valueOf(userId));
  	  setProgressBarIndeterminateVisibility(false);
  	  byte seed;
  	  new UserInfoTask(this,decodeString(seed = (byte)encodedBytes[75],(short)(seed | 0x62),(byte)(encodedBytes[56] + 1)),new ChatProfileLoader(this)).execute(new String[]{ String.valueOf(userId),userSession.getTableKeyA(), DeviceUtils.sha1Hex(DeviceUtils.getDeviceUuid())}); 
    }
    else
    {
      // Unknown user: the names come from intent extras, the user name is shown in the status view
      // for now, and the spinner stays on until ProfileLoadCallback handles the response.
      byte nameSeed = (byte)-encodedBytes[114];
      friendName  = intent.getStringExtra(decodeString(nameSeed,(short)(nameSeed | 0x45),(short)62)); 
      userName     =  intent.getStringExtra(decodeString((short)38,(short)encodedBytes[56],(byte)-encodedBytes[17]));
      checkInMessageView.setText(userName);
      setProgressBarIndeterminateVisibility(true);
      byte seed;
      new UserInfoTask(this,decodeString(seed = (byte)encodedBytes[75],(short)(seed | 0x62),(byte)(encodedBytes[56] + 1)),new ProfileLoadCallback(this)).execute(new String[]{ String.valueOf(userId),userSession.getTableKeyA(), DeviceUtils.sha1Hex(DeviceUtils.getDeviceUuid())});
    }
    // Both branches end by replacing the action bar header with the friend's name.
    showUserDialog();
  }
    
  @Override
  public void onClick(View view)
  {  	
    switch(view.getId())
    {
      case R.id.imageView_otheruser:
        if(hasLargeImage)
    	  openLargeProfileImage();
          break;
      case R.id.button_albumimages:
    	  openAlbum();
    	  break;
      case R.id.button_otheruserfriendreq:
    	  showFriendRequestDialog();  
    	  break;
      case R.id.button_startChat:
      	    openChat(userId);
      	 break;
      case R.id.button_otheruserreportabuse:
    	 // The dialog can't be dismissed by back or outside taps. Its Yes and No listeners receive
    	 // this activity, and the report button is disabled as soon as the dialog is shown, so a
    	 // second tap can't open it again.
    	 AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setMessage(getResources().getString(R.string.app_report_abuse_msg))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.dlg_yes), 
                		new ConfirmClickListener(this))
                .setNegativeButton(getResources().getString(R.string.dlg_no), 
                		new CancelClickListener(this));
         AlertDialog alert = builder.create();
         alert.show();
         reportAbuseButton.setEnabled(false);
        break; 
      default:
        break;
    }
   }
   
   public void openAlbum()
   {
     // With no album URLs the click does nothing; otherwise the pager opens at the first image,
     // position 0.
     if (!albumUrls.isEmpty()) 
     {
       Intent intent = new Intent(this, ImagePagerOtheruserActivity.class);
	   intent.putExtra(ChatConstants.imageKey, albumUrls);
       intent.putExtra(ChatConstants.imagePositionKey, 0);
       startActivity(intent);
     }
   }
    
   public void openLargeProfileImage()
   {
     // The stored relative photo path becomes a full URL, which is handed to LargeProfileImage
     // along with the friend's name.
     String friend_image =UrlHelper.buildApiUrl(photoUrl);
      
	 Intent intent = new Intent(this, LargeProfileImage.class);
     intent.putExtra(decodeString((byte)encodedBytes[64],(short)158,(byte)-encodedBytes[152]), friend_image);
     intent.putExtra("friendsname", friendName);
     startActivity(intent);
   }
   
   /**
    * Parses response as the user id, so a non-numeric argument throws NumberFormatException before
    * any view changes. Each matching row overwrites the same views and photoUrl, so with several
    * rows the last one stays on screen.
    */
   public void loadProfile(String response)
   {
     userId       = Integer.parseInt(response);
     // For a user found in the friend table, the request button is hidden.
     friendRequestButton.setVisibility(View.GONE);
     Cursor chatCursor = database.getFriend(Integer.parseInt(response));
     if(chatCursor.getCount()!=0)
     {
       chatCursor.moveToFirst();
       do
	    {
          String uName = chatCursor.getString(chatCursor.getColumnIndex("user_name"));
          String statusMsg =chatCursor.getString(chatCursor.getColumnIndex("status_msg"));
          // Column indexes are looked up by name on each row; getColumnIndex returns -1 for a name
          // the cursor does not have.
          int lonColumn =chatCursor.getColumnIndex(decodeString((byte)(keyOffset & 0xaf),(short)encodedBytes[41],(short)60));
          String lonText=chatCursor.getString(lonColumn);
          int latColumn=chatCursor.getColumnIndex(decodeString((byte)encodedBytes[64],(short)106,(short)60));
          String latText=chatCursor.getString(latColumn);
          String user_gender  = chatCursor.getString(chatCursor.getColumnIndex("user_gender"));
          String user_country = chatCursor.getString(chatCursor.getColumnIndex("user_country"));
          String user_interest= chatCursor.getString(chatCursor.getColumnIndex("user_interests"));
          String user_age=chatCursor.getString(chatCursor.getColumnIndex("user_age"));
          String user_realtionship=chatCursor.getString(chatCursor.getColumnIndex("user_relationship"));
          short keySeed = (short)encodedBytes[75];
          int photoUri = chatCursor.getColumnIndex(decodeString((short)39,keySeed,(byte)(keySeed | 0x31)));
          photoUrl = chatCursor.getString(photoUri);
          // Posts the photo URL to the server for each row read.
          sendChatMessage(photoUrl);
      
          // Double.parseDouble throws on a null or non-numeric coordinate, which stops the rest of
          // the row from being applied.
          double destLat = Double.parseDouble(latText);
          double destLon = Double.parseDouble(lonText);
          
         	  
          setProgressBarIndeterminateVisibility(false);
          // The profile image URL is built from the user id, not from photoUrl.
          String pRequest = UrlHelper.buildFullUrl(String.valueOf(userId));
          
          // A gender code equal to ChatConstants.userPrefix or groupPrefix becomes the localized
          // male or female text; any other value is shown as stored.
          if(user_gender.equals(ChatConstants.userPrefix))
       	   user_gender = getResources().getString(R.string.male_txt);
   	      else if(user_gender.equals(ChatConstants.groupPrefix))
   		   user_gender = getResources().getString(R.string.Female_txt);
   	     
   	      checkInMessageView.setText(statusMsg);
      
          // Distance in meters from this device's last location to the stored one. For example,
          // 1500 shows the key_within text then "1500 m", while 25000 clears the field. With no
          // location ever recorded, the origin is 0,0.
          int distance = MapFragment.distanceMeters(latitude, longitude, destLat, destLon);
          if(distance<=20000)
         	  distanceView.setText(getResources().getString(R.string.key_within)+" "+distance +" "+ "m");
          else
         	  distanceView.setText("");
 
          genderView.setText(user_gender);
          // Stored codes index the resource arrays directly, so a value outside an array's range
          // throws ArrayIndexOutOfBoundsException.
          ageView.setText(ageNames[Integer.parseInt(user_age)]);
          interestView.setText(interestNames[Integer.parseInt(user_interest)]);
   	  
          // Country codes above 168 fall back to entry 0, codes 1 to 168 shift up by one (code 5
          // reads entry 6), and 0 stays 0. Each entry may hold several parts joined by a double
          // underscore, and only the first part is shown.
          int countryIndex = Integer.parseInt(user_country);
          if(countryIndex > 168)
         	  countryIndex = 0;
          else if(countryIndex > 0)
         	  ++countryIndex;
          String [] countryList = countryNames[countryIndex].split("__");
          countryView.setText(countryList[0]);
          relationshipView.setText(relationshipNames[Integer.parseInt(user_realtionship)]);
  
          // The image loads asynchronously, and ChatProfileImageListener receives the outcome.
          ImageLoader.getInstance().displayImage(pRequest,profileImageView,ImageOptions.userOptions,new ChatProfileImageListener(this));
          setupActionBar(getActionBarCompat(), uName);
          }while(chatCursor.moveToNext());
      }  
      chatCursor.close();
    }
   
    /**
     * The argument is stored as user_id in the bundle handed to App.openOneToOneChat, together
     * with the Friends tab title under "back" and the current photoUrl.
     */
    public void openChat(int position)
    {
    	Bundle bundle =new Bundle();
        String _title = getResources().getString(R.string.Friends_tab);
  	    bundle.putString("back", _title  );
        bundle.putInt("user_id",position);
        short keySeed = (short)encodedBytes[75];
        bundle.putString(decodeString((short)39,keySeed,(byte)(keySeed | 0x31)),photoUrl );
        App.getInstance().openOneToOneChat(this, bundle);
    }
 
    public ActionBar getActionBarCompat() 
    {    
      return getSupportActionBar();
    }

    /**
     * Sets the title from the given label and clears any subtitle.
     */
    public void setupActionBar(ActionBar actionBar, String lable) 
    {
      actionBar.setTitle(lable);
      actionBar.setSubtitle(null);
    }
    
    @Override
    public void onStop()
    {
     
    	// The spinner is hidden whenever the activity stops, so it is not still showing on return.
    	super.onStop();
    	setProgressBarIndeterminateVisibility(false);
    }
  
    /**
     * Requires friendRequestData to be set beforehand, or the database insert throws.
     */
    public void sendFriendRequest()
    {	
       // The service is notified only when MainActivity reports it bound; otherwise this step is
       // skipped and the rest still runs.
       if(MainActivity.getInstance().isServiceBound())
          MainActivity.getInstance().sendToService(1,MessageUrlBuilder.buildStampedUrlSuffix(String.valueOf(userId)));
       
       App.getInstance().addGroupMember(decodeString((short)43,(short)(encodedBytes[164] - 1),(byte)encodedBytes[18]), String.valueOf(userId));
       // finish only schedules the activity to close, so the database writes, toast and network
       // request below still run.
       finish();
       String _userName = userSession.getTableKeyH();
       String friendRequestMsg= _userName +" "+ getResources().getString(R.string.sent_you_fr_request);
       // If Uri.encode throws, the plain message is kept.
       try
       {
    	   friendRequestMsg =Uri.encode(friendRequestMsg);
    	   
       }
       catch(Exception e)
       {
    	   
       }
       // Stores the user as a friend row built from friendRequestData, the two name fields, and
       // this device's last latitude and longitude as strings.
       database.insertFriend(
    		   userId,friendName,friendRequestData.getDate(),friendRequestData.getCode(),
    		   friendRequestData.getSubject(),userName,friendRequestData.getVenue(),
    		   friendRequestData.getTime(),friendRequestData.getCountry(),friendRequestData.getCity(),
    		   friendRequestData.getEmail(),friendRequestData.getWebsite(),friendRequestData.getPhone(),
    		   friendRequestData.getThumbUrl(), decodeString((short)43,(short)(encodedBytes[164] - 1),(byte)encodedBytes[75]),
    		   decodeString((short)43,(short)(encodedBytes[164] - 1),(byte)encodedBytes[73]),
    		   friendRequestData.getZipCode(),
    		   friendRequestData.getStreet(),
    		   decodeString((short)43,(short)(encodedBytes[164] - 1),(byte)encodedBytes[75]),
    		   String.valueOf(latitude), 
               String.valueOf(longitude),
               friendRequestData.getImageUrl());
       
       
       database.insertSoundOnOff(String.valueOf(userId),decodeString((short)43,(short)(encodedBytes[164] - 1),(byte)encodedBytes[73]));
       // Each friend gets its own message table, named USER_ plus the id, for example USER_42.
       database.createMessageTable("USER_" + String.valueOf(userId));
     
       // Popping the back stack or refreshing MainActivity may throw; any exception is ignored, so
       // the toast and the request still go out.
       try
       {
         getSupportFragmentManager().popBackStack();
         MainActivity.getInstance().refreshListener();
       }
       catch(Exception e)
       {
       
       }
       DialogUtils.showShortToast(this, getResources().getString(R.string.key_frreq_sent));
       String message = Uri.encode(userSession.getTableKeyH());
       
       // The request carries the encoded message and the user name in Base64, plus the device
       // SHA-1 hash, and ChatProfileCallback handles the response.
       byte seed;
       new SendPzRequest(userSession.getTableKeyI(),String.valueOf(userId),decodeString((short)43,(short)(encodedBytes[164] - 1),(byte)encodedBytes[24]),
    		             AppUtils.base64Encode(friendRequestMsg),
    		             decodeString((short)43,(short)(encodedBytes[164] - 1),(byte)encodedBytes[75]),
    		             decodeString((short)43,(short)(encodedBytes[164] - 1),(byte)encodedBytes[75]),
        		         decodeString(seed = (byte)encodedBytes[29],(short)(seed | 0x94),(byte)(encodedBytes[56] + 1)),
        		         DeviceUtils.sha1Hex(DeviceUtils.getDeviceUuid()),AppUtils.base64Encode(message), 
        		         decodeString((short)43,(short)(encodedBytes[164] - 1),(byte)encodedBytes[75]),
        		         new ChatProfileCallback(this));
    }
  
    /**
     * Asks for confirmation before sending. The Yes listener receives this activity, and the
     * launcher icon is scaled to 50 by 50 pixels for the dialog.
     */
    public void showFriendRequestDialog()
    {
       AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
       alertDialogBuilder.setTitle(getResources().getString(R.string.key_frreq_confirm));
       String askFrReqmsg = getResources().getString(R.string.key_frreq_ask)+" "+ friendName;
       alertDialogBuilder.setMessage(askFrReqmsg);
	   getResources();
	   BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher);
	   Bitmap bitmap = drawable.getBitmap();
	   Drawable icon =  new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, 50, 50, true));
	   alertDialogBuilder.setIcon(icon);
       alertDialogBuilder.setPositiveButton(getResources().getString(R.string.dlg_yes), new ChatProfileRetryListener(this));
       alertDialogBuilder.setNegativeButton(getResources().getString(R.string.dlg_no),new  ChatProfileCancelListener(this));
       // show returns the dialog it displays, which DialogUtils needs in order to recolor its
       // divider.
       AlertDialog alertDialog = alertDialogBuilder.show();
       DialogUtils.applyDividerColor(this, alertDialog);
    }
  
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) 
    {
       // The home arrow acts like the back button.
       switch (menuItem.getItemId()) 
       {
         case android.R.id.home:
           super.onBackPressed();
           return true;
         default:
           return super.onOptionsItemSelected(menuItem);
        }
    }
    
    @Override
    protected void onPause() 
	{
        super.onPause();
        // The ad view follows the activity: it is paused here, resumed in onResume and destroyed
        // before super.onDestroy.
        adView.pause();
	}
    
    @Override
  	protected void onResume() 
  	{
        super.onResume();
        adView.resume();
  		// Registers this screen as current and reloads the photo each time the screen comes back
  		// to the foreground.
  		App.getInstance().setCurrentActivity(this);
        reloadProfilePhoto();
   	}
  	
    @Override
  	protected void onDestroy() 
	{
        adView.destroy();
	    super.onDestroy();
		
	}
  	
  	/**
  	 * Form-posts four fields: one fixed pair, the given value under the same key openChat uses for
  	 * the photo, the session table key A, and a SHA-1 hash of the device UUID.
  	 * ChatProfileJsonHandler handles the reply, and any exception while starting the post is
  	 * ignored.
  	 */
  	public void sendChatMessage(String message)
  	{
  	  AsyncHttpClient urlBuilder= new AsyncHttpClient();
  	  RequestParams body= new RequestParams(); 
      body.put(decodeString((short)37,(short)encodedBytes[13],(short)49),decodeString((byte)encodedBytes[64],(short)166,(byte)encodedBytes[56]));
      short keySeed = (short)encodedBytes[75];
      body.put(decodeString((short)39,keySeed,(byte)(keySeed | 0x31)),message);
      body.put(decodeString((short)37,(short)172,(short)61),userSession.getTableKeyA());
      body.put(decodeString((short)41,(short)(encodedBytes[164] - 1),(byte)encodedBytes[133]),DeviceUtils.sha1Hex(DeviceUtils.getDeviceUuid()));
    	try
    	{
          
  	      urlBuilder.post(ServerOverride.url(decodeString((byte)encodedBytes[119],(short)50,(byte)(encodedBytes[56] + 1))), body,new ChatProfileJsonHandler(this));
  	      
    	}
  	  catch(Exception exception)
  	  {
  		 
  	  }
  	}
  	
	
  /**
   * These static methods let other classes reach the private map helpers through an instance.
   */
  public static void saveProfileMap(ChatProfileView profile, HashMap reportedMap)
  {
    profile.storeProfileMap(reportedMap);
  }
  
  /**
   * Saves the reported-user map as a JSON string in UserPrefs, replacing the one stored before.
   */
  private void storeProfileMap(HashMap<String,String> reportedMap)
  {
    Gson confJsn = new Gson();
    String json_string = confJsn.toJson(reportedMap);
    userSession.setReportedList(json_string);
  }

  public static HashMap getProfileMap(ChatProfileView profile)
  {
    return profile.readProfileMap();
  }
   
  /**
   * Reads the stored JSON back using the map type from ChatProfileHolder; Gson returns null when
   * the stored string is null.
   */
  private HashMap<String,String> readProfileMap()
  {
    Gson confJsn = new Gson();
    Type mapType = new ChatProfileHolder(this).getType();
    HashMap<String,String> reportedMap = (HashMap)confJsn.fromJson(userSession.getReportedList(),mapType);
    return reportedMap;
  }

  public void showUserDialog()
  { 
    new ActionBarHeader(this, getSupportActionBar(), friendName, null, "   ",0,new ChatProfileCloseListener(this));
  }
     
  public void reportAbuse()
  {
    reportAbuseButton.setEnabled(false);
    new ReportAbuseTask(this,new ReportCallback(this)).execute(new String[]{String.valueOf(userId),userSession.getTableKeyI(),userSession.getTableKeyI()});
  }
    
  public void  reloadProfilePhoto()
   {
    // Any exception from building the URL or starting the load is ignored, and the current image
    // stays.
    try
    {
      String photoUrlN= UrlHelper.buildApiUrl(photoUrl);
      ImageLoader.getInstance().displayImage(photoUrlN,profileImageView,ImageOptions.userOptions,new ProfileImageLoadListener(this)); 
    } 
    catch(Exception e)
    {
    		
    }
  }

  /**
   * Byte table read by decodeString. Each entry is a step added to the previous output byte, not a
   * character in its own right.
   */
  private static final byte[]encodedBytes={9, 120, -113, -8, 11, -25, 14, -8, -1, -6, -3, 14, -14, 13, -13, -6, 14, -67, 3,
            -13, 5, -3, 6, -4, 4, -4, 11, -1, -5, 2, -58, -12, -1, 71, -1, -1, -74, 75, -26, 12, -8, 7, -1, -13, -3, 10,
            -1, -63, 52, 11, -3, -52, -7, -1, -1, -6, 55, 17, -13, -63, 32, 2, -12, -26, 35, -4, -34, -14, 11, -9, 2,
            -2, -8, 1, 10, 0, -18, 0, 11, -1, -5, 2, -58, -12, -1, 71, -1, -1, -74, 75, -26, 12, -8, 7, -1, -13, -3, 10,
            -1, -63, 52, 11, -3, -52, -7, -1, -1, -6, 55, 17, -13, -63, 35, 2, -40, 23, 13, -13, -4, 8, -33, 0, -20, 18,
            0, -3, 11, -1, -5, 2, -58, -12, -1, 74, -26, 12, -8, 7, -1, -13, 4, -8, 18, -71, 52, 11, -3, -63, 74, -26,
            12, -8, -57, 22, -24, 23, -7, 1, 5, 3, -31, -26, 13, 1, 16, -12, 5, -2, -1, -12, 18, -12, 10, 0, -18, 0, 14,
            -8, -1, -6};
  /**
   * Masked with a constant in loadProfile to give one decodeString argument.
   */
  private static int keyOffset = 116;
  // Rebuilds an obfuscated string from the running deltas stored in encodedBytes
  private static String decodeString(short S_count, short S_index, short S_random) 
  {
   // The arguments are offsets: the length is 44 minus S_count, the first byte is S_random plus
   // 48, and reading of the table starts at 176 minus S_index. For example, S_count 40 builds 4
   // bytes, each after the first equal to the previous byte plus the next table entry plus 1.
   byte[] encBytes = encodedBytes;
       int count = (44 - S_count);
       int random = (S_random + 48);
       int index = (176 - S_index);
       byte[] buffer= new byte[count];
       int i = 0;
       int lastIdx = (count -1);
       if(encBytes==null)
       {
    	   int base = index;
    	   index++;
    	   random = (base +lastIdx + 1);
       }
	   while (true)
	   {
		  // The value is cast to byte, so sums past the byte range wrap around.
		  buffer[i] = ((byte)random);
		  if(i++ == lastIdx)
	          break;
	          byte nxt = encBytes[index];
              index++;
              random = (random + nxt + 1);
      }
		// With a high byte of 0, this constructor maps each byte to the char with its unsigned
		// value, and intern returns the shared String instance for equal results.
		return new String(buffer, 0).intern();
    }

}
