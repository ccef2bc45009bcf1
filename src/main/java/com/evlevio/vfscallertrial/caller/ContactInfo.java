/*
 * Holds one caller entry as mutable fields that CallerDao copies to and from the caller_info
 * columns, and that ContactLoader fills from the contacts provider.
 */
package com.evlevio.vfscallertrial.caller;

public class ContactInfo
{
	/**
	 * Starts at 0 rather than null, so getContactId returns 0 until it is set; CallerDao.insert
	 * unboxes it for bindLong, while the string fields start as null.
	 */
	private Long contactId = 0L;
	private String name = null;
	private String imagePath = null;
	private String phoneNumber = null;
	private String mtype = null;
	private String dmode = null;
	
	public Long getContactId() {
		return contactId;
	}
	public void setContactId(Long contactId) {
		this.contactId = contactId; 
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return this.name;
	}
	public void setImagePath(String imagePath){
		this.imagePath = imagePath;
	}
	public String getImagePath()
	{
		return this.imagePath;	
	}
	
	public void setPhoneNumber(String phoneNumber)
	{
		this.phoneNumber = phoneNumber;
	}
	 public String getPhoneNumber()
	 {
		 return this.phoneNumber;
	 }
	 
	 public void setMtype(String mtype)
	 {
		 this.mtype = mtype;
	 }
	 
	 public String getMtype()
	 {
		 return this.mtype;
	 }
	 
	 public void setDmode(String dmode)
	 {
		 this.dmode = dmode;
	 }
	 
	 public String getDmode()
	 {
		 return this.dmode;
	 }
}
