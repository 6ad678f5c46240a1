/*
 * Fetches the signed-in student's placement results from a server, lists them, and shows a tapped
 * row's rounds in a colour-coded dialog. onCreate sets up the list click handler, reads email,
 * name and image from the "sample" preferences, then starts GetResult. GetResult posts the email
 * and parses the "message" array into resultlist rows. It also fills two maps, one keyed by
 * opportunity id and one by opportunity id plus company name, and sets status. onPostExecute uses
 * status to choose between the list, a no-result dialog and a connection error. The click handler
 * reads the maps that the task fills, so taps only find rounds after parsing has run.
 */
package com.eb.ureka;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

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

public class Progress extends ListActivity{
	/**
	 * The starting value is neither "data" nor "nodata", so if no response body ever arrives,
	 * onPostExecute falls through to the connection error branch.
	 */
	String status ="sasi";
	
	ListView reslist;
	TextView name;
	SharedPreferences sharedpreferences;
	/**
	 * Backing rows for the adapter, each holding the keys date, cname, status, cround, oppid,
	 * fname and croundno.
	 */
	ArrayList<HashMap<String, String>> resultlist;
	String jsonStr;
	 ProgressDialog pDialog;
	// JSON Node names
		private static final String TAG_MESSAGE = "message";
	
		JSONArray messages = null;
		JSONArray roundNames = null;
		JSONArray round_res = null;
		
		String url = "https://www.jobportal.example/portal/studentapp/result.php";
		 String studentEmail;
		 String studentName;Resultview resultAdapter;
		 ImageLoader imageloader;
		 String img;
		 ImageView pimage;
		 /**
		  * Round names per opportunity id. A later entry with the same id replaces the earlier
		  * list.
		  */
		 HashMap<String, ArrayList<String>> roundsByOpportunity = new HashMap<String, ArrayList<String>>();

			/**
			 * Overwritten on each tap with the rounds of the tapped opportunity.
			 */
			ArrayList<String> list = new ArrayList<String>();
			
			/**
			 * Result codes per opportunity id plus company name, index-aligned with the round
			 * names in roundsByOpportunity.
			 */
			HashMap<String, ArrayList<String>> resultsByOpportunity = new HashMap<String, ArrayList<String>>();

			/**
			 * Overwritten on each tap with the result codes matching list.
			 */
			ArrayList<String> list_res = new ArrayList<String>();
			
			
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.activity_progess);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		     	getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ff8c00")));
				name=(TextView) findViewById(R.id.tex); 
				
				reslist=getListView();
				
				reslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						// The position indexes resultlist directly, because the adapter is built
						// from that same list in the same order.
						HashMap<String, String> map = resultlist.get(position);  


						String oppid = map.get("oppid");
						
						String company= map.get("cname");
						String roundNumber=map.get("croundno");
						String title=map.get("fname");
								
						// Built the same way as the key in doInBackground, e.g. oppid "12" and
						// company "Acme" give "12Acme".
						String resultKey=oppid+company;
						
						list = roundsByOpportunity.get(oppid);

						list_res=resultsByOpportunity.get(resultKey);
			            String disp="";
			            Integer.parseInt(roundNumber.toString());
			            // Colour each round by the last digit of its result code
			            for(int i=0;i<list.size();i++)
			            {
			            // Round i takes the result code at the same index i. The colour comes from
			            // the code's last digit, e.g. a code ending in "2" prints the round bold
			            // in orange. Endings 6 and 4 use colours the legend below does not name.
			            String s=list_res.get(i);
                        if(s.endsWith("2"))
                        	disp=disp+"<b><font color='#ff8c00'>"+list.get(i).toString()+"</font></b>"+"<br>";
                        else if(s.endsWith("5"))
                        	disp=disp+"<b><font color='red'>"+list.get(i).toString()+"</font></b>"+"<br>";
                        else if(s.endsWith("3"))
                        	disp=disp+"<b><font color='red'>"+list.get(i).toString()+"</font></b>"+"<br>";
                        else if(s.endsWith("1"))
                        	disp=disp+"<b><font color='blue'>"+list.get(i).toString()+"</font></b>"+"<br>";
                        else if(s.endsWith("6"))
                        	disp=disp+"<b><font color='yellow'>"+list.get(i).toString()+"</font></b>"+"<br>";
                        else if(s.endsWith("4"))
                        	disp=disp+"<b><font color='purple'>"+list.get(i).toString()+"</font></b>"+"<br>";
                        else
                        	disp=disp+"<b>"+list.get(i).toString()+"</b> <br>";
			            }
			            // The legend is appended once, after all rounds, and explains only the
			            // orange, blue and red colours.
			            disp+="<br><font color='#ff8c00' >&#9632;Shortlisted</font> &nbsp;&nbsp;<font color='blue'>&#9632;Offered </font> &nbsp;&nbsp;<font color='red'>&#9632;Rejected </font> ";
			            
			            
			            // With setCancelable(false), only the OK button closes this dialog. Its
			            // empty handler relies on the dialog dismissing itself on button press.
			            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
		                        Progress.this);
		        
	 		            //set dialog message
	 		            alertDialogBuilder
	 		                    .setTitle(title)
	 		                    .setMessage(Html.fromHtml(disp))  
	 		                    .setCancelable(false)
	 		                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	 		                        public void onClick(DialogInterface dialog, int id) {
	 		                        }
	 		                    });
	 		            // create alert dialog
	 		            AlertDialog alertDialog = alertDialogBuilder.create();
	 		            // show it
	 		            alertDialog.show();
			            
			            
					}
					

			    });
			
				
				pimage=(ImageView) findViewById(R.id.imv);
				
				
				// Created before the task starts, because doInBackground adds rows to it.
				resultlist= new ArrayList<HashMap<String, String>>();  
				imageloader= new ImageLoader(this);
				// Must run before GetResult is executed, because doInBackground posts
				// studentEmail.
				readPreferences();
				new  GetResult().execute();
				
			}
			
			private void readPreferences() {
				sharedpreferences=getSharedPreferences("sample",Context.MODE_PRIVATE);
			    
				// Each key falls back to null when it has never been stored.
				studentEmail = sharedpreferences.getString("email",null); 
				studentName = sharedpreferences.getString("name",null);
				// Compared against "noimage" in onPostExecute to decide whether to load a profile
				// picture.
				img=sharedpreferences.getString("pimage",null);
				
			}
			/**
			 * Posts the email and parses the reply into resultlist, roundsByOpportunity and
			 * resultsByOpportunity off the UI thread. It then shows the list or a message.
			 */
			private class GetResult extends AsyncTask<Void, Void, Void> {
				
				
				@Override
				protected void onPreExecute() {
					super.onPreExecute();

					// Showing progress dialog
					pDialog = new ProgressDialog(Progress.this);
					pDialog.setMessage("Please wait...");
					pDialog.setCancelable(false);
					pDialog.show();
				
				}
				
				@Override
				protected Void doInBackground(Void... params) {
					ArrayList<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
		            // The email is sent as the form field "no" in a URL-encoded POST body.
		            nameValuePairs.add(new BasicNameValuePair("no",studentEmail));
		           
		            HttpClient httpclient = new DefaultHttpClient();
		            HttpPost httppost = new HttpPost(url);
		            try {
		                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		            } catch (UnsupportedEncodingException e) {e.printStackTrace();
		            }
		            HttpResponse response;
		            try {
		                response = httpclient.execute(httppost);
		                HttpEntity entity = response.getEntity();
		                // If execute throws, jsonStr keeps its previous value, which is null on
		                // the first run, and the else branch below logs the failure.
		                jsonStr = EntityUtils.toString(entity);
		            } catch (ClientProtocolException e) {e.printStackTrace();
		            } catch (IOException e) {e.printStackTrace();
		            }
					
		            Log.d("Response: ", "> " + jsonStr);
					if (jsonStr != null) {
						// Set as soon as any body arrives, before parsing, so a JSONException
						// still leaves status at "data" with whatever rows were added.
						status="data";
						try {
							JSONObject jsonObj = new JSONObject(jsonStr);

							// Getting JSON Array node
							messages = jsonObj.getJSONArray(TAG_MESSAGE);
							
							for (int i = 0; i < messages.length(); i++) {
								JSONObject c = messages.getJSONObject(i);
								
								String jbdate = c.getString("JobFairdate");
								String cname = c.getString("companyname");
								// This local shadows the status field, which is why the "nodata"
								// case writes through Progress.this.
								String status = c.getString("status");
								String cround = c.getString("cround");
								String oppid=c.getString("oppid");
								String fname=c.getString("jfname");
								String croundno=c.getString("croundno");
								
								// A company name of "nodata" marks the reply as having no results.
								// Nothing in this loop sets status back to "data" afterwards.
								if (cname.equals("nodata")){
				            		  Log.d("Res ", "nodata");
				            		  Progress.this.status="nodata";
				            	  }
								else{
									roundNames = c.getJSONArray("tround");
									round_res=c.getJSONArray("round_result");
									
									ArrayList<String> rounds = new ArrayList<String>();
									for (int l = 0; l < roundNames.length(); l++) {
				            		   rounds.add(roundNames.getString(l));
				            	  }
									ArrayList<String> roundResults = new ArrayList<String>();
									for (int m = 0; m < round_res.length(); m++) {
										roundResults.add(round_res.getString(m));
							      	  }
									
									// Results are keyed per opportunity and company, while rounds
									// are keyed by opportunity alone.
									String resultKey=oppid+cname;
				            		  // A "No Show" entry is stored exactly like any other, except
				            		  // that its row shows "Not Attended" instead of the server's
				            		  // status.
				            		  if(status.equals("No Show")){
				            		    
				            			 
				            			 resultsByOpportunity.put(resultKey, roundResults);
					            		  roundsByOpportunity.put(oppid, rounds);
				            			 
				            			  HashMap<String, String> res_result = new HashMap<String, String>();  
							    	       
						    	            res_result.put("date", jbdate);        
						    	            res_result.put("cname", cname);        
						    	            res_result.put("status", "Not Attended");        
						    	            res_result.put("cround", cround);        
						    	            res_result.put("oppid", oppid);        	
						    	            res_result.put("fname", fname);
						    	            res_result.put("croundno", croundno); 

						    	            resultlist.add(res_result);
				            			 
				            		  }
									
									else{
				            		  resultsByOpportunity.put(resultKey, roundResults);
			            		  roundsByOpportunity.put(oppid, rounds);
								 

						    	       HashMap<String, String> res_result = new HashMap<String, String>();  
						    	       
						    	            res_result.put("date", jbdate);        
						    	            res_result.put("cname", cname);        
						    	            res_result.put("status", status);        
						    	            res_result.put("cround", cround);        
						    	            res_result.put("oppid", oppid);    
						    	            res_result.put("fname", fname);
						    	            res_result.put("croundno", croundno);
						    	          
						    	            resultlist.add(res_result); 
									}
								}
							}
						}
						catch (JSONException e) {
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
					// If the progress dialog is no longer showing, the result is dropped and no
					// list or message appears.
					if (pDialog.isShowing())
					{
						if (status.equals("data"))
						{
							resultAdapter=new Resultview(Progress.this,R.layout.res_cus, resultlist);
						setListAdapter(resultAdapter);
						// The profile image loads unless the stored value is "noimage".
						if(!img.equals("noimage"))
							imageloader.DisplayImage(img, pimage);
						name.setText(studentName);
						pDialog.dismiss();
						}
						else if(status.equals("nodata")){
							pDialog.dismiss();
							showNoResult();
	            	  }
						else{
						pDialog.dismiss();
						showConnectionError();
						}
					}
					
				}
				private void showNoResult() {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							Progress.this);
			        
		            //set title
					alertDialogBuilder.setTitle("Message");
		 
		            //set dialog message
		            alertDialogBuilder
		                    .setMessage("No Result Now")
		                    .setCancelable(false)
		                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		                        public void onClick(DialogInterface dialog, int id) {
		                        	// Closes the results screen, since there is nothing to list.
		                        	finish();
		 
		                        }
		                    });
		            // create alert dialog
		            AlertDialog alertDialog = alertDialogBuilder.create();
		            // show it
		            alertDialog.show();
					
				}

				private void showConnectionError() {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							Progress.this);
			        
		            //set title
					alertDialogBuilder.setTitle("Message");
		 
		            //set dialog message
		            alertDialogBuilder
		                    .setMessage("You seem to have lost your internet connection, check your connection")
		                    .setCancelable(false)
		                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		                        public void onClick(DialogInterface dialog, int id) {
		                        	// Closes the screen after the user acknowledges that no reply
		                        	// was received.
		                        	finish();
		 
		                        }
		                    });
		            // create alert dialog
		            AlertDialog alertDialog = alertDialogBuilder.create();
		            // show it
		            alertDialog.show();
					
				}
			
			}
			}
