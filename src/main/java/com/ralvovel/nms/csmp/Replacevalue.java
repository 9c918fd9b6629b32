package com.ralvovel.nms.csmp;

import java.io.Serializable;

public class Replacevalue implements Serializable{
        private static final long serialVersionUID = 20110415L;
	//inner vars
        private String columnName;
        private String matchValue;
        private String replaceValue;
        private boolean replaceNegative;
	private boolean regexp = false;
	private boolean replaceNull = false;




	/**
	 * getter for columnName
	 * @return String column name
	 */
	public String getColumnName ( ) {
		return columnName;
	}

	/**
	 * setter for columnName
	 * @param columnName
	 */
	public void setColumnName ( String columnName ) {
		this.columnName = columnName;
	}

	/**
	 * getter for matchValue
	 * @return String value
	 */
	public String getMatchValue ( ) {
		return matchValue;
	}

	/**
	 * setter for matchValue
	 * @param matchValue
	 */
	public void setMatchValue ( String matchValue ) {
		this.matchValue = matchValue;
	}

	/**
	 * getter for replaceValue
	 * @return String value
	 */
	public String getReplaceValue ( ) {
		return replaceValue;
	}

	/**
	 * setter for replaceValue
	 * @param replaceValue
	 */
	public void setReplaceValue ( String replaceValue ) {
		this.replaceValue = replaceValue;
	}


	/**
	 * Checks if negative values of an expected numeric column should be replaced
	 * @return  boolean
	 */
	public boolean isReplaceNegative ( ) {
		return replaceNegative;
	}

	/**
	 * Sets if negative values of an expected numeric column should be replaced
	 * @param replaceNegative
	 */
	public void setReplaceNegative ( boolean replaceNegative ) {
		this.replaceNegative = replaceNegative;
	}	

	/**
	 * Gets if the match string is of regex type
	 * @return boolean
	 */
	public boolean isRegexp ( ) {
		return regexp;
	}

	/**
	 * Sets if the match string is of regex type
	 * @param regexp
	 */
	public void setRegexp ( boolean regexp ) {
		this.regexp = regexp;
	}

	/**
	 * @return the replaceNull
	 */
	public boolean isReplaceNull ( ) {
		return replaceNull;
	}

	/**
	 * @param replaceNull the replaceNull to set
	 */
	public void setReplaceNull ( boolean replaceNull ) {
		this.replaceNull = replaceNull;
	}




}
