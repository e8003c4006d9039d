/*
 * Holds one metadata field's description and value, and whether it was read from a sidecar file.
 */
package com.zaltazo.photoresizer.classes;

public class ExifField {
	public String fieldDescription;
	public String fieldValue;
	public boolean isFromSidecarFile = false;
	
	public ExifField()
	{
		
	}
	
	public ExifField(String description, String value, boolean fromSidecarFile)
	{
		fieldDescription = description;
		fieldValue = value;
		isFromSidecarFile = fromSidecarFile;
	}
}
