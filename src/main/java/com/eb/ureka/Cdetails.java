/*
 * Shows one opportunity's details and lets the student apply to it or withdraw. onCreate reads the
 * opportunity id, apply status, open or closed state and type from the launching intent, reads the
 * stored email, and starts GetDetail. GetDetail posts to the details endpoint, builds HTML into
 * detailsHtml and description, and keeps the names, schedule dates and schedule ids in contactMap.
 * onClick reads contactMap and then either opens AdditionalDetailsForStudent (CET apply), runs
 * GetCETApply (CET withdraw) or runs GetApply (other types). Both apply tasks post to the apply
 * endpoint, store the server's reply in applyMessage and show it in a dialog.
 */
package com.eb.ureka;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, and the apply button is its only registered view, so
 * onClick always means that button.
 */
public class Cdetails extends Activity implements View.OnClickListener{

	/**
	 * Shows the HTML summary built by GetDetail.
	 */
	TextView detailsView;
	/**
	 * Shows the opportunity description separately from the summary, and is empty when the server
	 * sends none.
	 */
	TextView descriptionView;
 	SharedPreferences sharedPreferences;
 	Button applyButton;
 	
    /**
     * All three background tasks share this one dialog, and each onPreExecute replaces it with a
     * new one. onPostExecute dismisses whichever instance was created last.
     */
    private ProgressDialog progressDialog;
    
    //details
    private static String detailUrl = "https://www.placement.example/studentapp/mda.php";
  
    //apply
    private static String applyUrl = "https://www.placement.example/studentapp/samo.php";
   
    
    /**
     * Comes from the "oppid" extra. It is sent as "no" to the details endpoint and as "opp" to the
     * apply endpoint.
     */
    String opportunityId;
    String userEmail;
    /**
     * "apply" means the student has not applied yet, and any other value is treated as already
     * applied. It is also posted as "stat" so the server knows which action to take.
     */
    String status;    
    /**
     * Only the exact value "Closed" changes the UI, by hiding the button.
     */
    String opportunityStatus;
    /**
     * "CET" selects the schedule-based flow. Every path calls equals on this value, so it must be
     * present in the launching intent.
     */
    String cetType;
    String selectedDate;
    String scheduleId;
    String scheduleDate;
    /**
     * Filled from the "schedule_id" preference when a CET withdrawal runs, defaulting to an empty
     * string.
     */
    String cetScheduleId;
    String scheduleIdText;
    /**
     * The server's reply shown by both apply tasks. It stays at its earlier value, or null, when
     * nothing could be parsed.
     */
    String applyMessage;
    /**
     * Read once in onCreate and posted by all three requests.
     */
    String studentEmail;
    
    /**
     * The placeholder stays until a details entry is parsed, and onPostExecute uses it to decide
     * whether to show the connection error.
     */
    String detailsHtml="no detail";
    String jsonStr = null;
    /**
     * Shared by GetCETApply and GetApply. A failed request leaves whatever response was stored
     * before.
     */
    String jsonStrApply = null;
    String description="no detail";
    /**
     * Reused for every entry in the response, being cleared before each one is appended.
     */
    StringBuilder roundsText = new StringBuilder(100);
    
    /**
     * Holds the last entry's names and schedule strings under the same tag keys. The CET apply
     * path in onClick reads the ScheduleDate and ScheduleID keys from it.
     */
    HashMap<String, String> contactMap = new HashMap<String, String>();
    
    JSONArray messages = null;
    JSONArray rounds = null;
    
    
    /**
     * Key names expected inside each object of the "message" array of the details response.
     */
    private static final String TAG_COMPANY = "pname";
    private static final String TAG_OPPORTUNITY = "oname";
    private static final String TAG_TENTH = "ten";
    private static final String TAG_TWELFTH = "twe";
	private static final String TAG_gender = "gender";
	private static final String TAG_hisar = "hisar";
	private static final String TAG_od = "od";
	private static final String TAG_PHONE_OFFICE = "office";
	private static final String TAG_ug = "ug";
    private static final String TAG_dip = "dip";
    private static final String TAG_SDATE = "ScheduleDate";
    private static final String TAG_MESSAGE = "message";
    private static final String TAG_SID = "ScheduleID";
    
    AlertDialog alertDialog;
    
    /**
     * Sets up the screen, gathers the request inputs, and starts loading the details. The button
     * is already clickable before GetDetail finishes.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The layout is fixed to portrait.
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	ActionBar ab = getActionBar();
    	// Paints the action bar orange, which assumes the theme provides an action bar.
    	ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#ff8c00"));
        ab.setBackgroundDrawable(colorDrawable);
    	setContentView(R.layout.activity_c);
    	 
    	detailsView = (TextView)findViewById(R.id.cn);
    	descriptionView = (TextView) findViewById(R.id.op);
		applyButton = (Button)findViewById(R.id.but);
		applyButton.setOnClickListener(this);
    	sharedPreferences = getSharedPreferences("sample", MODE_PRIVATE);
    	// Returns null when no "email" preference exists under the "sample" file.
    	studentEmail = sharedPreferences.getString("email", null);
    
    	Intent intent = getIntent();
    	opportunityId = intent.getStringExtra("oppid");
    	status = intent.getStringExtra("status");
    	opportunityStatus = intent.getStringExtra("oppstatus");
    	cetType = intent.getStringExtra("cet_type");
		// The CET apply branch of onClick reads schedule entries that this task stores, so it
		// depends on this load having finished.
		new GetDetail().execute();	  	
    }
    
  /**
   * Back does not simply pop this screen. It reopens CurrentOpportunity with flags telling it
   * which list to show: check_cet is "Yes" only for CET opportunities, and check_open is always
   * "No".
   */
  @Override
public void onBackPressed() {
	 Intent intent = new Intent(getApplicationContext(), CurrentOpportunity.class);
	 if(cetType.equals("CET")){
				intent.putExtra("check_cet", "Yes");
				intent.putExtra("check_open", "No");
		}
	  else{
			intent.putExtra("check_cet", "No");
			intent.putExtra("check_open", "No");
	  }
	  // CLEAR_TOP brings an existing CurrentOpportunity instance forward and removes activities
	  // above it. finish() then ensures this screen closes either way.
	  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);         
	  startActivity(intent);
	  finish(); 
  }
	
	/**
	 * Loads and formats the opportunity details off the main thread, then fills the views and sets
	 * up the button on the main thread.
	 */
	private class GetDetail extends AsyncTask<Void, Void, Void> {    	
        @Override
        protected void onPreExecute() {
            super.onPreExecute();           
            // A non-cancelable dialog keeps the user from acting until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(Cdetails.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();   
            
        }
    
    	@Override
        protected Void doInBackground(Void... arg0) {
            // Form fields: "no" carries the opportunity id, "ctype" the type, and "stud_email" the
            // stored email.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        	nameValuePairs.add(new BasicNameValuePair("no", opportunityId));
        	nameValuePairs.add(new BasicNameValuePair("ctype", cetType));
        	nameValuePairs.add(new BasicNameValuePair("stud_email", studentEmail));
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(detailUrl);
            
            try {
                // If form encoding fails, the exception is only printed and the post is sent
                // without a body.
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();
            }
            try {
                // Any network failure is printed and leaves jsonStr null, which leads to the log
                // line below and the connection dialog later.
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity entity = response.getEntity();
                jsonStr = EntityUtils.toString(entity);
            } catch (ClientProtocolException e) {
            	
                e.printStackTrace();
            } catch (IOException e) {
            	
                e.printStackTrace();
            }
         
            if (jsonStr != null) {
            	
                try {
                    // Expects an object whose "message" array holds one or more detail objects. A
                    // missing key throws JSONException and skips the remaining entries.
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    messages = jsonObj.getJSONArray(TAG_MESSAGE);

                    // looping through all entries
                    for (int i = 0; i < messages.length(); i++) {
                        // Each entry overwrites detailsHtml, description and contactMap, so with
                        // several entries only the last one is displayed.
                        JSONObject c = messages.getJSONObject(i);
                        
                        String companyName = c.getString(TAG_COMPANY);
                        String opportunityName = c.getString(TAG_OPPORTUNITY);
                        String tenth = c.getString(TAG_TENTH);
                        String twelfth = c.getString(TAG_TWELFTH);
                        String OD = c.getString(TAG_od);
                        String hisar = c.getString(TAG_hisar);
                        String gender = c.getString(TAG_gender);
	                    String ug = c.getString(TAG_ug);
	                    String dip = c.getString(TAG_dip);
	                    // Round names are read as plain strings from the "round" array.
	                    rounds = c.getJSONArray("round");
	                    // Schedule dates and ids arrive as single strings; onClick splits them on
	                    // "~".
	                    String scheduleD = c.getString(TAG_SDATE);
	                    String scheduleIdentity = c.getString(TAG_SID);
	                    
	                    // roundsText is emptied, then the rounds heading and list are appended to it
	                    // before any of the detail layouts below include it.
	                    roundsText.setLength(0);
	                    roundsText.append("Rounds<br>");
	                    roundsText.append("<br>");
	                    // Numbers rounds from 1. For example, ["Aptitude","Interview"] becomes
	                    // "1.Aptitude<br>2.Interview<br>".
	                    int roundNumber = 1;
	                    for (int j = 0; j < rounds.length(); j++) {	                   	
		                    roundsText.append(roundNumber +"."+rounds.getString(j)+"<br>");
		                    roundNumber=roundNumber+1;
		                }
	                  
                      
	                    // getString returns the text "null" for a JSON null, so a missing
	                    // description is detected by comparing with that literal. Four layouts
	                    // follow, depending on whether there is a description and whether a UG
	                    // value exists.
	                    if(OD.equals("null")){
	                    	// A UG value of "null", "0" or empty selects the diploma layout, which
	                    	// shows dip instead of the twelfth and UG percentages.
	                    	if(ug.equals("null") || ug.equals("0") ||  ug.equals("")){
	                    		detailsHtml = "<strong>Company Name :</strong>&nbsp; "+ companyName+"<br><br>"+"<strong>Opportunity Name :</strong>&nbsp; "+ opportunityName+"<br><br>"+"<strong>TenthPercentage</strong>&nbsp; (%): &nbsp; "+ tenth+"<br><br>"
	                    				+"<strong>DiplomaPercentage</strong>&nbsp; &nbsp; (%): &nbsp; &nbsp; "+ dip+"<br><br>"+hisar+"<br><br>" + gender +"<br><br>"+roundsText+"<br><br>";
	                    		// An empty description leaves descriptionView blank.
	                    		description="";
			                }
	                    	else{
	                    		detailsHtml = "<strong>Company Name :</strong>&nbsp; "+ companyName+"<br><br>"+"<strong>Opportunity Name :</strong>&nbsp; "+ opportunityName+"<br><br>"+"<strong>TenthPercentage</strong>&nbsp; (%): &nbsp; "+ tenth+"<br><br>"
	                    				+"<strong>TwelfthPercentage</strong> &nbsp; (%): &nbsp; "+ twelfth+"<br><br>"+"<strong>UGPercentage</strong>&nbsp; &nbsp; (%): &nbsp; &nbsp; "+ ug+"<br><br>"+hisar+"<br><br>" + gender +"<br><br>"+roundsText+"<br><br>";
	                    		description="";
			                }	                    		                    	
	                    }
	                    else{
	                    	// Same diploma-versus-UG choice as above, but the layout ends with a
	                    	// description heading, and the text itself goes to descriptionView.
	                    	if(ug.equals("null") || ug.equals("0") ||  ug.equals("")){
	                    		detailsHtml = "<strong>Company Name :</strong>&nbsp; "+ companyName+"<br><br>"+"<strong>Opportunity Name :</strong>&nbsp; "+ opportunityName+"<br><br>"+"<strong>TenthPercentage</strong>&nbsp; (%): &nbsp; "+ tenth+"<br><br>"
	                    				+"<strong>DiplomaPercentage</strong>&nbsp; &nbsp; (%): &nbsp; &nbsp; "+ dip+"<br><br>"+hisar+"<br><br>" + gender +"<br><br>"+roundsText+"<br><br><strong>OpportunityDescription:</strong><br><br>";
	                    		description=OD;
			                }
	                    	else{
	                    		detailsHtml = "<strong>Company Name :</strong>&nbsp; "+ companyName+"<br><br>"+"<strong>Opportunity Name :</strong>&nbsp; "+ opportunityName+"<br><br>"+"<strong>TenthPercentage</strong>&nbsp; (%): &nbsp; "+ tenth+"<br><br>"
	                    				+"<strong>TwelfthPercentage</strong> &nbsp; (%): &nbsp; "+ twelfth+"<br><br>"+"<strong>UGPercentage</strong>&nbsp; &nbsp; (%): &nbsp; &nbsp; "+ ug+"<br><br>"+hisar+"<br><br>" + gender +"<br><br>"+roundsText+"<br><br><strong>OpportunityDescription:</strong><br><br>";
	                    		description=OD;
			                }  
			                
	                    	
	                    }
	                
                        
                       
                        // Schedule date and id are stored for onClick. The company and opportunity
                        // names are stored but not read in this class.
                        contactMap.put(TAG_COMPANY, companyName);
                        contactMap.put(TAG_OPPORTUNITY, opportunityName);
                        contactMap.put(TAG_SDATE, scheduleD);
                        contactMap.put(TAG_SID, scheduleIdentity);
                    }
                } catch (JSONException e) {
                	
                    // A parse error keeps whatever detailsHtml already held, so an error on the
                    // first entry leaves the placeholder and triggers the connection dialog.
                    e.printStackTrace();
                }
            } else {
            	
                // Reached when the request produced no body at all.
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
            return null;		
        }

        /**
         * Runs on the main thread after doInBackground, so it may touch the views.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (progressDialog != null && progressDialog.isShowing()) {
            	progressDialog.dismiss();
            }
            
            // A closed opportunity's button is transparent and disabled. Otherwise the label follows
            // status: "apply" means the student can apply, and any other value means they can
            // unapply.
            if(opportunityStatus.equals("Closed")){
            	// Alpha 0 makes the button invisible while it still takes up layout space, and
            	// disabling it blocks clicks.
            	applyButton.setAlpha(0);
            	applyButton.setEnabled(false);
            }
            else{
            // The label only reflects the current status. onClick decides the actual action from
            // status and cetType.
            if(status.equals("apply")){
            	applyButton.setText("Apply");
            	applyButton.setBackgroundColor(Color.RED);
            	applyButton.setTextColor(Color.WHITE);
            }
            else{
            	applyButton.setText("Unapply");
            	applyButton.setBackgroundColor(Color.RED);
            	applyButton.setTextColor(Color.WHITE);
            }
            }
				
            // the placeholder text is still in place when no details were parsed
            if (detailsHtml == "no detail") {
                // Shown for both a failed request and a response with no usable entry.
                showConnectionError();
            } else {
	            // Html.fromHtml turns the strong, br and nbsp markup into styled text.
	            detailsView.setText(Html.fromHtml(detailsHtml));
	            descriptionView.setText(Html.fromHtml(description));
            }
				
        }
        
    
        /**
         * The dialog cannot be cancelled, so its OK button, which closes this screen, is the only
         * way out.
         */
        private void showConnectionError(){
        	
        	// Builds the alert dialog
    		AlertDialog.Builder builder = new AlertDialog.Builder(Cdetails.this);
    		builder.setTitle("Message");
    		builder.setMessage("You seem to have lost your internet connection, check your connection");
    		builder.setCancelable(false);
    		builder.setPositiveButton("OK",
    				new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    						finish();
    					}    					
    				});
    		
    		
    		// create alert dialog
    		AlertDialog alertDialog = builder.create();
    		
    		// show alert dialog
    		alertDialog.show();
        }

    }
@Override
public void onClick(View arg0) {
	
	 // Non-CET opportunities skip confirmation and post immediately, for apply and withdraw alike,
	 // with status telling the server which action to take.
	 if (cetType.equals("CET")) {
		 if(status.equals("apply"))
		 {
		        // These reads assume GetDetail has already filled contactMap.
		        String scheduleDate = contactMap.get("ScheduleDate");
		        String scheduleId = contactMap.get("ScheduleID");
		         // Splitting "d1~d2" with "s1~s2" gives ["d1","d2"] and ["s1","s2"]; dates and ids
		         // are matched by their index.
		         String[] scheduleDatearray = scheduleDate.split("~");
		         String[] scheduleIdarray = scheduleId.split("~");
		         
		         // An empty date string would split into a single empty element, so it is checked
		         // explicitly and reported as no schedule.
		         if(scheduleDate.equals("")){
		        	 
		        	 AlertDialog.Builder builder = new AlertDialog.Builder(Cdetails.this);
							builder.setTitle("Message");
							builder.setMessage("Currently no CET schedule available");
							builder.setCancelable(false);
							builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
									// Opens the CET list without finishing this screen, so Back
									// can return here.
									Intent intent = new Intent(getApplicationContext(), CurrentOpportunity.class);
									intent.putExtra("check_cet", "Yes");
									intent.putExtra("check_open", "No");
									startActivity(intent);
								}
							});
							AlertDialog alertDialog = builder.create();
							alertDialog.show();
		         }
		         else{
						AlertDialog.Builder builder = new AlertDialog.Builder(Cdetails.this);
						builder.setTitle("Message");
						builder.setMessage("Are you sure you'd like to APPLY?");
						builder.setCancelable(false);
						builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									sharedPreferences = getSharedPreferences(
											"sample", MODE_PRIVATE);
											userEmail = sharedPreferences.getString("email", null);
											// A CET apply sends no request here. The opportunity
											// id, the email read fresh from preferences, type
											// "CET" and the split schedule dates and ids are
											// handed on to the next screen.
											Intent additionalDetailsIntent = new Intent(getApplicationContext(), AdditionalDetailsForStudent.class);
											additionalDetailsIntent.putExtra("opportunity_id", opportunityId);
											additionalDetailsIntent.putExtra("email", userEmail);
											additionalDetailsIntent.putExtra("optype", "CET");
											additionalDetailsIntent.putExtra("schedule_date", scheduleDatearray);
											additionalDetailsIntent.putExtra("schedule_id", scheduleIdarray);
											startActivity(additionalDetailsIntent);
								}
							});
								
						// Choosing No only closes the dialog.
						builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
								}
							});
						
						AlertDialog alertDialog = builder.create();
						
						// show alert dialog
						alertDialog.show();
		         }
		        }
		 else{
			 	// Withdrawing a CET application asks for confirmation, then posts to the server
			 	// through GetCETApply.
			 	AlertDialog.Builder builder = new AlertDialog.Builder(Cdetails.this);
				builder.setTitle("Message");
				builder.setMessage("Are you sure you'd like to UNAPPLY");
				builder.setCancelable(false);
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							new GetCETApply().execute();	
						
							
						}
					});
				
					builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
				
				AlertDialog alertDialog = builder.create();
				
				// show alert dialog
				alertDialog.show();
		 }	 
	}
		else{
			new GetApply().execute();
		}
	
}
	
	 /**
	  * Posts a CET withdrawal, including a schedule id taken from preferences, and shows the
	  * server's reply.
	  */
	 private class GetCETApply extends AsyncTask<Void, Void, Void> {    	
	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();           
	            progressDialog = new ProgressDialog(Cdetails.this);
	            progressDialog.setMessage("Please wait...");
	            progressDialog.setCancelable(false);
	            progressDialog.show();   
	        }
	    
	    	@Override
	        protected Void doInBackground(Void... arg0) {
	            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	            
		    	// The "schedule_id" preference is read from the file opened in onCreate. When it
		    	// is missing, an empty id is sent.
		    	cetScheduleId = sharedPreferences.getString("schedule_id", "");
	            // Fields: "opp" is the opportunity id, "stat" the current status, "no" the student
	            // email, and "cet_sid" the schedule id. Note that "no" means something different
	            // here than in GetDetail.
	            nameValuePairs.add(new BasicNameValuePair("opp", opportunityId));
	        	nameValuePairs.add(new BasicNameValuePair("stat", status));
	        	nameValuePairs.add(new BasicNameValuePair("no", studentEmail));
	        	nameValuePairs.add(new BasicNameValuePair("cet_sid", cetScheduleId));
	            HttpClient httpClient = new DefaultHttpClient();
	            HttpPost httpPost = new HttpPost(applyUrl);
	            
	            try {
	                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	            } catch (UnsupportedEncodingException e) {

	                e.printStackTrace();
	            }
	            try {
	                HttpResponse response = httpClient.execute(httpPost);
	                HttpEntity entity = response.getEntity();
	                jsonStrApply = EntityUtils.toString(entity);
	            } catch (ClientProtocolException e) {
	            	
	                e.printStackTrace();
	            } catch (IOException e) {
	            	
	                e.printStackTrace();
	            }
	         
	            if (jsonStrApply != null) {
	            	
	                try {
	                	// A body containing the success sentence is accepted as plain text before
	                	// any JSON parsing.
	                	if(jsonStrApply.contains("You have applied successfully")){
	                		applyMessage = "You have applied successfully";
	                	}
	                	else{
		                    // Any other body must be an object with a "message" string. Otherwise
		                    // the parse error is printed and applyMessage keeps its earlier value.
		                    JSONObject jsonObj = new JSONObject(jsonStrApply);
		                    applyMessage = jsonObj.getString(TAG_MESSAGE);
	                    }
	                } catch (JSONException e) {
	                	
	                    e.printStackTrace();
	                }
	            } else {
	            	
	                Log.e("ServiceHandler", "Couldn't get any data from the url");
	            }
	            return null;		
	        }

	        @Override
	        protected void onPostExecute(Void result) {
	            super.onPostExecute(result);
	            // Dismiss the progress dialog
	            if (progressDialog != null && progressDialog.isShowing()) {
	            	progressDialog.dismiss();
	            }
	            // Builds the alert dialog
	    		AlertDialog.Builder builder = new AlertDialog.Builder(Cdetails.this);
	    		builder.setTitle("Message");
	    		builder.setMessage(applyMessage);
	    		builder.setCancelable(false);
	    		builder.setPositiveButton("OK",
	    				new DialogInterface.OnClickListener() {
	    					public void onClick(DialogInterface dialog, int which) {
	    						// OK reopens the CET list. This screen stays in the back stack.
	    						Intent intent = new Intent(getApplicationContext(), CurrentOpportunity.class);
	    						intent.putExtra("check_cet", "Yes");
	    						intent.putExtra("check_open", "No");
	    					
	    						startActivity(intent);
	    					}
	    					
	    				});
	    		
	    		
	    		// create alert dialog
	    		AlertDialog alertDialog = builder.create();
	    		
	    		// show alert dialog
	    		alertDialog.show();
	            
	        }
	    
	    }
	 
	 
	 /**
	  * Posts an apply or withdraw for a non-CET opportunity and reacts to the server's reply.
	  */
	 private class GetApply extends AsyncTask<Void, Void, Void> {    	
	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();           
	            progressDialog = new ProgressDialog(Cdetails.this);
	            progressDialog.setMessage("Please wait...");
	            progressDialog.setCancelable(false);
	            progressDialog.show();   
	        }
	    
	    	@Override
	        protected Void doInBackground(Void... arg0) {
	            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	            
	            // Same fields as the CET post, but without a schedule id.
	            nameValuePairs.add(new BasicNameValuePair("opp", opportunityId));
	        	nameValuePairs.add(new BasicNameValuePair("stat", status));
	        	nameValuePairs.add(new BasicNameValuePair("no", studentEmail));
	            HttpClient httpClient = new DefaultHttpClient();
	            HttpPost httpPost = new HttpPost(applyUrl);
	            
	            try {
	                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	            } catch (UnsupportedEncodingException e) {

	                e.printStackTrace();
	            }
	            try {
	                HttpResponse response = httpClient.execute(httpPost);
	                HttpEntity entity = response.getEntity();
	                jsonStrApply = EntityUtils.toString(entity);
	            } catch (ClientProtocolException e) {
	            	
	                e.printStackTrace();
	            } catch (IOException e) {
	            	
	                e.printStackTrace();
	            }
	         
	            if (jsonStrApply != null) {
	            	
	                try {
	                    // The reply must be an object with a "message" string, which becomes the
	                    // dialog text or the subscription signal below.
	                    JSONObject jsonObj = new JSONObject(jsonStrApply);
	                    applyMessage = jsonObj.getString(TAG_MESSAGE);
	                } catch (JSONException e) {
	                	
	                    e.printStackTrace();
	                }
	            } else {
	            	
	                Log.e("ServiceHandler", "Couldn't get any data from the url");
	            }
	            return null;		
	        }

	        @Override
	        protected void onPostExecute(Void result) {
	            super.onPostExecute(result);
	            // Dismiss the progress dialog
	            if (progressDialog != null && progressDialog.isShowing()) {
	            	progressDialog.dismiss();
	            }
	            	 // The exact reply "Subscribe" leads to a payment prompt instead of a plain
	            	 // message. Putting the constant first keeps the comparison working when
	            	 // applyMessage is null.
	            	 if("Subscribe".equals(applyMessage)){
	            		AlertDialog.Builder builder = new AlertDialog.Builder(Cdetails.this);
	    	    		builder.setTitle("Message");
	    	    		builder.setMessage("Subscribe to apply");
	    	    		builder.setCancelable(false);
	    	    		builder.setPositiveButton("Yes",
	    	    				new DialogInterface.OnClickListener() {
	    	    					public void onClick(DialogInterface dialog, int which) {
	    	    						// Passes the opportunity type on so the payment screen
	    	    						// knows which kind of subscription is needed.
	    	    						Intent intent = new Intent(getApplicationContext(), PaymentRedirect.class);
	    	    						intent.putExtra("opportun_type", cetType);
	    	    						startActivity(intent);
	    	    						
	    	    					}
	    	    					
	    	    				});
	    	    		
	    	    		// Declining closes the dialog and leaves the student on this screen.
	    	    		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
	    					
	    					@Override
	    					public void onClick(DialogInterface dialog, int which) {
	    						
	    					}
	    				});
	    	    		// create alert dialog
	    	    		AlertDialog alertDialog = builder.create();
	    	    		
	    	    		// show alert dialog
	    	    		alertDialog.show();
			            }
	            	 else{
	            // Builds the alert dialog
	    		AlertDialog.Builder builder = new AlertDialog.Builder(Cdetails.this);
	    		// Any other reply is shown as given, and OK returns to the non-CET list.
	    		builder.setTitle("Message");
	    		builder.setMessage(applyMessage);
	    		builder.setCancelable(false);
	    		builder.setPositiveButton("OK",
	    				new DialogInterface.OnClickListener() {
	    					public void onClick(DialogInterface dialog, int which) {
	    						// check_cet is "No" here, since only non-CET opportunities reach
	    						// this task.
	    						Intent intent = new Intent(getApplicationContext(), CurrentOpportunity.class);
	    						intent.putExtra("check_cet", "No");
	    						intent.putExtra("check_open", "No");
	    					
	    						startActivity(intent);
	    					}
	    					
	    				});
	    		
	    		
	    		// create alert dialog
	    		AlertDialog alertDialog = builder.create();
	    		
	    		// show alert dialog
	    		alertDialog.show();}
	            
	        }
	    }
}
