package com.ralvovel.nms.csmp;

import java.io.Serializable;

/**
 * Settings for a form whose inputs default to checkboxes, with an optional submit button and up to
 * two action buttons. Every setter stores its value unchecked.
 */
public class CheckBoxForm  implements Serializable  {
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 201303061L;
	/**
	 * Unset form attributes, the click handler and the button names and functions stay null, so
	 * readers must check for null before using them.
	 */
	private String formAction=null;
	private String formMethod=null;
	private String formID=null;
	/**
	 * Only the input type has a non-null default. setInputtype can replace checkbox with any other
	 * string, and nothing checks it.
	 */
	private String inputtype="checkbox";
	private String onclickHandler=null;
	private String submitBtnName=null;
	/**
	 * All three button flags start false, so no button is required until its setter is called.
	 */
	private boolean submitBtnRequired=false;
	private String submitBtnFunc=null;
	private String actionBtn1Name=null;
	private String actionBtn1Function=null;
	private String actionBtn2Name=null;
	private String actionBtn2Function=null;
	private boolean actionBtn1Required=false;
	private boolean actionBtn2Required=false;
	/**
	 * Unlike the other strings, input name and value start empty rather than null. An unset name
	 * or value therefore reads as an empty string.
	 */
	private String inputname="";
	private String inputvalue="";
	
	/**
	 * @return the formAction
	 */
	public String getFormAction() {
		return formAction;
	}
	/**
	 * @param formAction the formAction to set
	 */
	public void setFormAction(String formAction) {
		this.formAction = formAction;
	}
	/**
	 * @return the formMethod
	 */
	public String getFormMethod() {
		return formMethod;
	}
	/**
	 * @param formMethod the formMethod to set
	 */
	public void setFormMethod(String formMethod) {
		this.formMethod = formMethod;
	}
	/**
	 * @return the formID
	 */
	public String getFormID() {
		return formID;
	}
	/**
	 * @param formID the formID to set
	 */
	public void setFormID(String formID) {
		this.formID = formID;
	}
	/**
	 * @return the submitBtnName
	 */
	public String getSubmitBtnName() {
		return submitBtnName;
	}
	/**
	 * @param submitBtnName the submitBtnName to set
	 */
	public void setSubmitBtnName(String submitBtnName) {
		this.submitBtnName = submitBtnName;
	}
	/**
	 * @return the submitBtnRequired
	 */
	public boolean isSubmitBtnRequired() {
		return submitBtnRequired;
	}
	/**
	 * @param submitBtnRequired the submitBtnRequired to set
	 */
	public void setSubmitBtnRequired(boolean submitBtnRequired) {
		this.submitBtnRequired = submitBtnRequired;
	}
	/**
	 * @return the actionBtn1Name
	 */
	public String getActionBtn1Name() {
		return actionBtn1Name;
	}
	/**
	 * @param actionBtn1Name the actionBtn1Name to set
	 */
	public void setActionBtn1Name(String actionBtn1Name) {
		this.actionBtn1Name = actionBtn1Name;
	}
	/**
	 * @return the actionBtn1Function
	 */
	public String getActionBtn1Function() {
		return actionBtn1Function;
	}
	/**
	 * @param actionBtn1Function the actionBtn1Function to set
	 */
	public void setActionBtn1Function(String actionBtn1Function) {
		this.actionBtn1Function = actionBtn1Function;
	}
	/**
	 * @return the actionBtn2Name
	 */
	public String getActionBtn2Name() {
		return actionBtn2Name;
	}
	/**
	 * @param actionBtn2Name the actionBtn2Name to set
	 */
	public void setActionBtn2Name(String actionBtn2Name) {
		this.actionBtn2Name = actionBtn2Name;
	}
	/**
	 * @return the actionBtn2Function
	 */
	public String getActionBtn2Function() {
		return actionBtn2Function;
	}
	/**
	 * @param actionBtn2Function the actionBtn2Function to set
	 */
	public void setActionBtn2Function(String actionBtn2Function) {
		this.actionBtn2Function = actionBtn2Function;
	}
	/**
	 * @return the actionBtn1Required
	 */
	public boolean isActionBtn1Required() {
		return actionBtn1Required;
	}
	/**
	 * @param actionBtn1Required the actionBtn1Required to set
	 */
	public void setActionBtn1Required(boolean actionBtn1Required) {
		this.actionBtn1Required = actionBtn1Required;
	}
	/**
	 * @return the actionBtn2Required
	 */
	public boolean isActionBtn2Required() {
		return actionBtn2Required;
	}
	/**
	 * @param actionBtn2Required the actionBtn2Required to set
	 */
	public void setActionBtn2Required(boolean actionBtn2Required) {
		this.actionBtn2Required = actionBtn2Required;
	}
	/**
	 * @return the inputname
	 */
	public String getInputname() {
		return inputname;
	}
	/**
	 * @param inputname the inputname to set
	 */
	public void setInputname(String inputname) {
		this.inputname = inputname;
	}
	/**
	 * @return the inputvalue
	 */
	public String getInputvalue() {
		return inputvalue;
	}
	/**
	 * @param inputvalue the inputvalue to set
	 */
	public void setInputvalue(String inputvalue) {
		this.inputvalue = inputvalue;
	}
	/**
	 * @return the inputtype
	 */
	public String getInputtype() {
		return inputtype;
	}
	/**
	 * @param inputtype the inputtype to set
	 */
	public void setInputtype(String inputtype) {
		this.inputtype = inputtype;
	}
	/**
	 * @return the onclickHandler
	 */
	public String getOnclickHandler() {
		return onclickHandler;
	}
	/**
	 * @param onclickHandler the onclickHandler to set
	 */
	public void setOnclickHandler(String onclickHandler) {
		this.onclickHandler = onclickHandler;
	}
	/**
	 * @return the submitBtnFunc
	 */
	public String getSubmitBtnFunc() {
		return submitBtnFunc;
	}
	/**
	 * @param submitBtnFunc the submitBtnFunc to set
	 */
	public void setSubmitBtnFunc(String submitBtnFunc) {
		this.submitBtnFunc = submitBtnFunc;
	}
}
