package com.zendanor.epub.vo;

import com.zendanor.android.commons.StringUtil;

import java.io.Serializable;

/**
 * Value object to store the single root file.
 * 
 */
public class RootFile implements Serializable {

	/**
	 * Public fields, so they can be changed without going through the accessors.
	 */
	public String fullPath;
	public String mediaType;
	
	public RootFile() {
	}

	public RootFile(String fullPath, String mediaType) {
		this.fullPath = fullPath;
		this.mediaType = mediaType;
	}
	
	public String getFullPath() {
		return fullPath;
	}
	
	public String getMediaType() {
		return mediaType;
	}
	
	/**
	 * This API gives root folder path
	 */
	public String getRootFolderPath(){
		if(StringUtil.isNotBlank(fullPath)){
			String name = StringUtil.substringBefore(fullPath, '/');
			// Check for case where fullPath is file without any folder
			return name.equals(fullPath) ? "" : name;
		}
		return null;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Full-path=");
		builder.append(fullPath);
		builder.append(",media-type=");
		builder.append(mediaType);
		return builder.toString();
	}
}
