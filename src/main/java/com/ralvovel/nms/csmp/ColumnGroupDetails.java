package com.ralvovel.nms.csmp;

public class ColumnGroupDetails {

	 String columnGroupName;
	 String ColumnGroupMembers;

	/**
	 * @return the ColumnGroupMembers
	 */
	public String getColumnGroupMembers() {
		return ColumnGroupMembers;
	}
	/**
	 * @param columnGroupMembers the ColumnGroupMembers to set
	 */
	public void setColumnGroupMembers(String columnGroupMembers) {
		// The field differs from the parameter only by capitalisation, so no this. is needed.
		// Matching their case would turn this into a self-assignment.
		ColumnGroupMembers = columnGroupMembers;
	}
	/**
	 * @return the columnGroupName
	 */
	public String getColumnGroupName() {
		return columnGroupName;
	}

	/**
	 * @param columnGroupName the columnGroupName to set
	 */
	public void setColumnGroupName(String columnGroupName) {
		this.columnGroupName = columnGroupName;
	}
}
