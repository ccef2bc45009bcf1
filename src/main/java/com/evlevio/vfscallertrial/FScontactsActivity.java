/*
 * Shows the caller contacts stored through CallerDao as a multiple-choice list and lets the user
 * add, delete or edit them. onStart reads every contact and writes each row as "name (type
 * mode)\nphone"; delete and edit parse those row strings back to get the phone, type and mode.
 * Adding and editing go through dialogs and then a media picker whose result, under request code
 * 2, is turned into a file path and then inserted or updated according to the static purpose
 * field. State shared between the dialogs, onActivityResult and instance saving lives in static
 * fields, and onStart is called directly after each change to rebuild the list.
 */
package com.evlevio.vfscallertrial;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevio.vfscallertrial.caller.CallerDao;
import com.evlevio.vfscallertrial.caller.ContactInfo;
import com.evlevio.vfscallertrial.caller.ContactLoader;

import java.util.ArrayList;
import java.util.List;

public class FScontactsActivity extends ListActivity {
	private String[] listItems = null;
	/**
	 * currentContact is read by the insert branch of onActivityResult and by onSaveInstanceState;
	 * it is static, so it outlives one activity instance but not the process.
	 */
	private ListView listView = null; static ContactInfo currentContact = null;
	/**
	 * contactName, contactPhone and contactId are filled only by onRestoreInstanceState and used
	 * to rebuild currentContact when it is null.
	 */
	private static String contactName, contactPhone;
	private static Long contactId;
	String contactType = "notype";
	private static String imagePath = null ;
	/**
	 * purpose selects the branch taken after a media pick: "insert" adds currentContact, "edit"
	 * updates editContact, and null shows "Error 2".
	 */
	private static String purpose = "nothing";
	/**
	 * selectedPhone holds the phone of the row chosen in editSelectedContact and becomes
	 * editContact's phone in the edit branch.
	 */
	static String selectedPhone = "nophone";
	private static int savedFlag = 0;
	private static int updateFlag = 0;
	static CallerDao contactDatabase = null;
	static int resultCode = -1;
	/**
	 * editContact is one shared object reused for every edit; only its image path and phone are
	 * set before updateImagePath.
	 */
	static ContactInfo editContact = new ContactInfo();
	private static TextView emptyView = null;

/**
 * mode holds "por" or "lan"; it is written to contacts with setDmode and shown inside the row
 * marker.
 */
static String mode="por";
	public final ContactLoader contactStore=new ContactLoader();
  
/**
 * Hands the URI of the contact picked under request code 1 to LoadContactTask.
 */
private void processContact(Uri selectedContact) {
	LoadContactTask loadTask = new LoadContactTask(this);
	loadTask.execute(new Uri[] { selectedContact } );

	}


	
	
	
/**
 * Returns 0 and shows a toast when the list is empty, 1 once a delete call succeeds, and -1 when
 * no row is checked, which the caller reports as "Select contact first".
 */
private int deleteSelectedContacts(){
		
		@SuppressWarnings("rawtypes")
		ArrayList list = new ArrayList();
		
		String name;
		int result = -1;
		int count = listView.getAdapter().getCount();
		
		if(count == 0){
			result = 0;
			showToast("Add contact first");
		}
		else {
		for (int i = 0; i <= count; i++) {
			if (listView.isItemChecked(i)){
				
				name = (String)listView.getItemAtPosition(i);
				// The phone is the text after the first newline, so the row "Ann (pic por)\n555"
				// adds "555".
				list.add((name.substring(name.indexOf("\n")+1, name.length())));
				
				String[] itemArray = (String[])list.toArray(new String[0]);
				
				// A new DAO is opened for each checked row and closed in finally even when the
				// delete throws.
				contactDatabase = new CallerDao(FScontactsActivity.this);
				try{
					
				contactDatabase.deleteByPhoneNumbers(itemArray);
				showToast("Contact deleted successfully");
				result = 1;}
				catch(Exception e){
					e.printStackTrace();
				} 
				
				finally{ contactDatabase.close(); }
				
			}
		}
		}
		
		return result;
	}
	


/**
 * The three authority checks below let getPathFromUri tell which document provider a URI came
 * from.
 */
public static boolean isExternalStorageDocument(Uri uri) {
	 return "com.android.externalstorage.documents".equals(uri.getAuthority());
}
public static boolean isDownloadsDocument(Uri uri) {
	 return "com.android.providers.downloads.documents".equals(uri.getAuthority()); }
public static boolean isMediaDocument(Uri uri) {
	 return "com.android.providers.media.documents".equals(uri.getAuthority());
}
/**
 * Queries only the "_data" column and returns the first row's value, or null when there is no
 * cursor or no row; getColumnIndexOrThrow throws if the provider lacks that column, and finally
 * closes the cursor in every case.
 */
public static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
	 Cursor cursor = null;
	 String column = "_data";
	 String[] projection = {column};
	 try {
		 cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,null);
		 
		if (cursor == null || !cursor.moveToFirst())
			return null;
			return cursor.getString(cursor.getColumnIndexOrThrow(column));
			
	 } finally { if (cursor != null) cursor.close(); }
	 
}
/**
 * On KitKat and later, document URIs are resolved according to their provider; other content URIs
 * query "_data" directly, file URIs return their path, and anything else returns null. For
 * example, the external-storage id "primary:DCIM/a.jpg" becomes the external storage directory
 * plus "/DCIM/a.jpg", while a non-primary volume falls through to null.
 */
public static String getPathFromUri(Context context, Uri uri) {
	 final boolean isAboveKitKat = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
	 if (isAboveKitKat && DocumentsContract.isDocumentUri(context, uri)) {
		 // External Storage Provider
		
		 if (isExternalStorageDocument(uri)) {
			
			 final String[] split = DocumentsContract.getDocumentId(uri).split(":");
			
			 if ("primary".equalsIgnoreCase(split[0]))
				
				return Environment.getExternalStorageDirectory() + "/" + split[1];
		 }
		 // Downloads Provider
		 else if (isDownloadsDocument(uri)) {
			 final String id = DocumentsContract.getDocumentId(uri);
			 // Only a numeric downloads document id is looked up; any other id gives null, so the
			 // caller tries its other ways to the path.
			 try {
				 return queryDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id)), null, null);
			 } catch (NumberFormatException e) {
				 return null;
			 }
		 }
		 // MediaProvider
		 else if (isMediaDocument(uri)) {
		      // A media id such as "image:42" splits into type "image" and row id "42", which is
		      // then looked up with "_id=?" in the images table.
		      final String[] split = DocumentsContract.getDocumentId(uri).split(":");
			final String type = split[0];
			Uri contentUri = null;
			if ("image".equals(type))
				contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			else if ("video".equals(type))
				contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			else if ("audio".equals(type))
				contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			final String selection = "_id=?";
			final String[] selectionArgs = new String[] { split[1] };
			return queryDataColumn(context, contentUri, selection, selectionArgs);
	 	}
	 } else if ("content".equalsIgnoreCase(uri.getScheme()))
		return queryDataColumn(context, uri, null, null);
	/**
	* if "File" Manager is used
	 */
	else if ("file".equalsIgnoreCase(uri.getScheme()))
		return uri.getPath();
	return null;
}

/**
 * Although it is written through this, purpose is static, so the value is seen by every instance.
 */
public void setPurpose(String purpose){
	this.purpose = purpose;
}

/** 
 * Used to get filePath from uri passed through 
 * intent when calling activity for result
 */

@SuppressWarnings("deprecation")
String queryPathFromCursor(Uri uri){
	
	// retrieve the path of the media uri chosen
	String videoPath = null;
	// Reads MediaStore's DATA column from the first row of the URI's query and returns null when
	// there is no cursor or no rows.
	String[] columns = { MediaStore.Images.Media.DATA };
	Cursor cursor = null;
	    
	try{
	
	    cursor = getContentResolver().query(uri, columns, null, null, null);
			   
	    if (cursor != null && !cursor.isAfterLast()) {
			cursor.moveToFirst();
			String column_name = columns[0];
			if (cursor != null && cursor.getCount() > 0) {
			        
				int column_index = cursor.getColumnIndex(column_name);
			        
			    videoPath = cursor.getString(column_index);
			
				}
				        
			}
	}
	finally{if(cursor != null) cursor.close();}
	        
	           
	return videoPath;
	
}






  /**
   * Caches the list view and the empty-state text view that onStart shows or hides.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)  
  { super.onCreate(savedInstanceState);
setContentView(R.layout.caller_list);  
listView = getListView();
emptyView = (TextView) findViewById(R.id.default_txt_view);
}





 /**
  * Only RESULT_OK results are handled; request code 1 is a picked contact and 2 is media from
  * pickMedia.
  */
 @Override
 @SuppressWarnings({ "deprecation" })
protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent)
  {
    super.onActivityResult(requestCode, resultCode,imageReturnedIntent);
Log.v("OnActResl","started");
    
    if (resultCode == RESULT_OK)
    { 
    	
      switch (requestCode)
      { 
        case 1:
          
        	processContact(imageReturnedIntent.getData());
        break;
      
      
      case 2: 
    	  Log.v("OnActResl","case2");
         
          if (imageReturnedIntent != null) {
        	  Log.v("OnActResl","case3");
             
        	  Uri selectedImage = imageReturnedIntent.getData();
              
        	  // The path is tried three ways in order: the document-aware lookup, then the plain
        	  // DATA query, then the URI's raw path.
        	  imagePath = FScontactsActivity.getPathFromUri(FScontactsActivity.this, selectedImage);  
        	  
        	  if(imagePath == null) imagePath =  queryPathFromCursor(selectedImage);
           
              if (imagePath == null){
            	  Log.v("OnActResl","case4");
            	  imagePath = imageReturnedIntent.getData().getPath();
              }
                   
        if (imagePath != null){
        	
        	Log.v("OnActResl path", imagePath);
        	
            if(purpose==null){
            	showToast("Error 2. please send feedback to developer");	
            }
            
            else if(purpose.equals("insert")){
            	
            // currentContact is null when the process was recreated, so the contact is rebuilt
            // from the static fields that onRestoreInstanceState fills.
            if(currentContact == null ) {
            	currentContact = new ContactInfo();
						currentContact.setContactId(contactId);
            	currentContact.setName(contactName);
            	currentContact.setPhoneNumber(contactPhone);
            	currentContact.setMtype(contactType);
            	currentContact.setDmode(mode);
            }
            else{
            	currentContact.setMtype(contactType);
          	currentContact.setDmode(mode);
            }
            
				if(currentContact == null ) showToast("Error 3. please send feedback to developer");
				else if(currentContact.getPhoneNumber() == null) showToast("contact has no phone number");
		      else { 
		        
		        updateFlag=1; savedFlag=0;
		        currentContact.setImagePath(imagePath);
	              contactDatabase = new CallerDao(FScontactsActivity.this);
	              // if the contact number is already saved
	              try{
					// Any exception from insert is treated as a duplicate phone number; break
					// leaves the switch, so neither the success toast nor the list rebuild runs.
					contactDatabase.insert(currentContact);
	              }
	              catch (Exception e){ showToast("Contact already exists");
	              
	              contactDatabase.close();
	              break;
	              }
	              showToast("Contact saved successfully");
	              contactDatabase.close();
					// Calling onStart directly rebuilds the list.
					onStart();
	          
	              
		      }
		    }
            
            else if(purpose.equals("edit")){
						// The edit branch changes only the image path of the row chosen in
						// editSelectedContact, matched by selectedPhone; a return of 1 from
						// updateImagePath counts as success, and any other value or an exception
						// shows "not saved".
						editContact.setImagePath(imagePath);
						editContact.setPhoneNumber(selectedPhone);
						updateFlag = 1; savedFlag = 0;
						Log.v("edit filePath: ", imagePath);
						updateFlag = 1; savedFlag = 0;
						updateFlag = 0;
						contactDatabase = new CallerDao(FScontactsActivity.this);
						try{ FScontactsActivity.resultCode = contactDatabase.updateImagePath(editContact); }
						catch(Exception e){ showToast("Contact is not saved");}
						if(FScontactsActivity.resultCode == 1) {
							showToast("Contact image updated successfully");
				
			}
						else showToast("Contact is not saved");
						contactDatabase.close();	
            }
        }
        else showToast("could not get path to image");
        }else showToast("Error 1. please select a photo or video using Gallery");
          
          break; 
      
          
      } 
    } 
   }
 

 /**
  * Any param containing "p", such as "pic", asks for images and anything else for videos; request
  * code 2 sends the result to the media branch of onActivityResult.
  */
 protected void pickMedia(String param){
 //check for video or pix pick
	Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
	
	if(param.contains("p"))
	intent.setType("image/*");
	else intent.setType("video/*");
	
	startActivityForResult(intent, 2);
	}
 

 /**
  * Returns null if opening the DAO or getAll throws, and closes the DAO whenever it was created.
  */
 private List loadContacts(){
	  
    
	  List list = null;
	  CallerDao dao = null;
	  
	  try{  
	    dao = new CallerDao(FScontactsActivity.this);
	    list = dao.getAll();
	  }catch(Exception e){}
	  
	  
	  if (dao != null) 
	    	 dao.close();
	  
	  return list;
	  
  }
  
  
/**
 * Bundle.getString returns null for a missing key, so a bundle without "PURP" leaves purpose null,
 * and a missing "ID" reads as 0.
 */
@Override
protected void onRestoreInstanceState(Bundle savedInstanceState) {
	
	super.onRestoreInstanceState(savedInstanceState);
	
	
	// Restore UI state from the savedInstanceState.
    // The bundle contains the data we saved in onSaveInstanceState().
	if(savedInstanceState != null){
    purpose = savedInstanceState.getString("PURP");
	selectedPhone = savedInstanceState.getString("SELPHONE");
	contactType = savedInstanceState.getString("MTYPE");
	mode = savedInstanceState.getString("DMODE");
	contactId = savedInstanceState.getLong("ID");
	contactName = savedInstanceState.getString("NAME");
    contactPhone = savedInstanceState.getString("PHONE");
    }

    
}

/**
 * ID, NAME and PHONE are written only while currentContact exists; these keys are the ones
 * onRestoreInstanceState reads back.
 */
@Override
protected void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    // Save UI state changes to the savedInstanceState.
    savedInstanceState.putString("PURP", purpose);
    savedInstanceState.putString("SELPHONE", selectedPhone);
    savedInstanceState.putString("MTYPE", contactType);
    savedInstanceState.putString("DMODE", mode);
    if(currentContact != null){
   
    savedInstanceState.putLong("ID", currentContact.getContactId());
    if(currentContact.getName() != null)savedInstanceState.putString("NAME", currentContact.getName());
    if(currentContact.getPhoneNumber() != null) savedInstanceState.putString("PHONE", currentContact.getPhoneNumber());}

}
	
  
  

  
  /**
   * Rebuilds every row from the database each time it runs, whether it is called by Android or
   * directly after an add, edit or delete.
   */
  @Override
  @SuppressWarnings({ "rawtypes", "unchecked" })
protected void onStart() {
	  super.onStart(); 
  
	  ArrayList list;
	  String mtype,dmode,name;boolean listNotNull = false;
	      list = (ArrayList)loadContacts(); 
	      listView.setCacheColorHint(0); 
		  listItems = new String[list.size()];
	      
	      
	       int size = list.size();
	       int index = 0;
	       
	       while (index < size) {
	    	  
	    	   ContactInfo listed = (ContactInfo) list.get(index);
	    	   listItems[index] = listed.getName();
	    	   mtype = listed.getMtype();
	    	   dmode = listed.getDmode();
	    	  
               name = String.valueOf(listItems[index]);
               // The row format matters because delete and edit parse it back: name "Ann", type
               // "vid", mode "lan" and phone "555" give "Ann (vid lan)\n555".
               listItems[index] = 
            		   new StringBuilder(name).append(" ("+mtype+" "+dmode+
            				   ")\n").append(listed.getPhoneNumber()).toString();
               
               index++;
               listNotNull = true;
	       }
	       
	      // The empty-state text is shown only when the database returned no contacts.
	      if(listNotNull == true){ 
	    	  emptyView.setEnabled(false);
	  		  emptyView.setVisibility(View.INVISIBLE);
	      }else
	    	  { emptyView.setEnabled(true);
	  		  emptyView.setVisibility(View.VISIBLE);}
	       
	       ArrayAdapter aAdapter = new ArrayAdapter (this, R.layout.my_simple_selectable_list_item, listItems);
	       listView.setAdapter(aAdapter);
	      
	      listView.setItemsCanFocus(false);
	      // Multiple choice mode is what gives delete and edit the checked rows they read through
	      // isItemChecked.
	      listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE); 
	      
	
  }
  

/**
 * Uses the application context and shows the toast at the bottom center, 80 pixels above the edge.
 */
public void showToast(String message) {
    Toast toast = Toast.makeText(this.getApplicationContext(), message, Toast.LENGTH_LONG);
    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 80);
    toast.show();
  }

/**
 * Click handler that switches on the view id; delete and edit report -1 as "Select contact first"
 * and then rebuild the list.
 */
public void doRequestHandlerMain(View view){
	  
	
	CharSequence[] items = { "add video contact", "add pic contact","abort" };
	
	  switch (view.getId()){
	  
	  case R.id.btn_add:
		  
	  		// Each add starts in portrait mode.
	  		mode="por";
		  
	  		AlertDialog.Builder builder = new AlertDialog.Builder(this);
			  

			  builder.setTitle("choose type of contact");
			  
			  builder.setIcon(R.drawable.icon);
			  
			  builder.setItems(items, new ContactsPickDialogListener(this));
			  

			  AlertDialog alert = builder.create();

			  alert.show();
			  
		break;
		  
	  case R.id.btn_del:
		  
		if(deleteSelectedContacts()==-1)showToast("   Select contact first  ");
		onStart();
		break;
		
	  case R.id.btn_edit:
		  
		if(editSelectedContact()==-1)showToast("   Select contact first  ");
		onStart();
		break;
}}

/**
 * Returns -1 when the list is empty or no row is checked and 0 when at least one is; with exactly
 * one checked row it stores that row's phone, type and mode and opens the edit dialog.
 */
private int editSelectedContact() {
	CharSequence[] option = { "change image or video", "change to landscape","abort" };
	resultCode = -1;
	@SuppressWarnings("rawtypes")
	ArrayList list = new ArrayList();
	
	String name;
	
	int count = listView.getAdapter().getCount();
	
	if(count == 0){
		resultCode = -1;
		showToast("Add contact first");
		return resultCode;
	}
	
	int i;
	for (i = 0; i < count; i++) {
		if (listView.isItemChecked(i)){
			resultCode = 0;
			
			name = (String)listView.getItemAtPosition(i);
			
			// Type and orientation come from the row's marker, from the last " (" to the newline, so
			// a name holding those words is not misread.
			String marker = name.substring(name.lastIndexOf(" (", name.lastIndexOf("\n")), name.lastIndexOf("\n"));
			if(marker.contains("(vid "))contactType="vid";
			else contactType="pic";
			
			if(marker.contains(" por)"))mode="por";
			else mode="lan";
			
			list.add((name.substring(name.indexOf("\n")+1, name.length())));

			
		}
	}
	
	if(count <= i){
		
		// With more than one checked row only a toast is shown, though the method still returns 0.
		if(list.size() > 1){
			showToast("Select only one contact");}
		
		else{
			if(resultCode == 0){
		
			selectedPhone = ((String[])list.toArray(new String[0]))[0];
			purpose = "edit";
			
			  // The dialog labels follow the row's current state; a "lan" row, for example, is
			  // offered "change to portait".
			  if(contactType.contains("vid")) option[0] = "change video";
			 else option[0] = "change picture";
			  if(mode.contains("por")) option[1] = "change to landscape";
			  else option[1] = "change to portait";
			  
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	  
	  builder.setTitle("edit contact");
	  
	  builder.setIcon(R.drawable.icon);
	  
	  builder.setItems(option, new ContactsSaveDialogListener(this));
	  
	  AlertDialog alertbox = builder.create();

	  alertbox.show();
	  
	  }
}
}
return resultCode;
}

}
