/*
 * Maps severity text to a level by substring: "AXE" gives "2", else "OCB" gives "3", else "4",
 * null included; the breached value is always "101".
 */
package com.ralvovel.nms.csmp;

public class ASRserverity extends SeverityCalculator{

    @Override
    public String getCurrentLevel(String severity) {
    	if(null!=severity && severity.contains("AXE"))
    	{
    		return "2";
    	}
    	else if(null!=severity && severity.contains("OCB"))
    	{
    		return "3";
    	}
    	else{
        return "4";
    	}
    }

    @Override
    public String getBreachedValue(String columnValue) {
        return "101";
    }


}
