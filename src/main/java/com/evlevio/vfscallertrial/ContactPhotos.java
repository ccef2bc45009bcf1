/*
 * Loads a contact's photo as a Bitmap by building the contact's content URI from its id and
 * decoding the photo stream the contacts provider returns.
 */
package com.evlevio.vfscallertrial;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.InputStream;

public final class ContactPhotos {

	   public static Bitmap getContactPhoto(Context context, long contactId) {
		      Uri uri  = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,contactId);
		      InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);
		      if (input != null) {
		    	  Bitmap photo =BitmapFactory.decodeStream(input);
		    	  try{
		    		  input.close();
		    	  }catch(Exception e){
		    	  }
		          return photo;
		      } else {
		        	// No stream means the contact has no photo, so callers receive null.
		        	return null;
		      }
		  }
}
