/*
 * Loads one saved report definition from a Java-serialized file and exposes its parts through
 * getters and setters. The constructor finds the file from the SQL_SAVE_PATH setting and the given
 * id, then reads the objects in a fixed order that the writing side must match. The fourth object
 * is a TableData or an SQLTree, chosen by the second. Arrays are copied on the way in and out,
 * while the map, tree and table data are shared by reference.
 */
package com.ralvovel.nms;

import com.ralvovel.nms.csmp.EditCellDetails;
import com.ralvovel.nms.csmp.IconDetails;
import com.ralvovel.nms.csmp.Replacevalue;
import com.ralvovel.nms.csmp.ToolTipDetails;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DeserializeReport {

    private String reportType;
    private SQLTree sqltree1;
    private Replacevalue[] repvals;
    private ToolTipDetails[] tipdetails;
    private IconDetails[] icondetails;

    private Map<String, String> renameColumns;
    private EditCellDetails[] editCellinfo;

    private String suppressColNames;
    private String emptyMsg;
    private String dbID;

    private TableData tdata;

    /**
     * sqlID is the file name without its .ser suffix: with save path P and id r1 the file read is
     * P/r1.ser. A missing or unreadable file does not throw here; it is logged, and the fields not
     * yet read stay null.
     */
    public DeserializeReport(String sqlID) {
        FileInputStream fIn = null;
        ObjectInputStream oIn = null;
        try {
            String savePath = ConfigManager.getValue("SQL_SAVE_PATH");
            File saveDir = new File(savePath + "/").getCanonicalFile();
            File reportFile = new File(savePath + "/" + sqlID + ".ser").getCanonicalFile();
            // Both paths are made canonical first, so an id such as ../other resolves outside the
            // folder and is rejected before any file is opened; the catch below logs it like any
            // other read error.
            if (!reportFile.toPath().startsWith(saveDir.toPath())) {
                throw new IOException("Report file is outside the save folder: " + sqlID);
            }
            fIn = new FileInputStream(reportFile);
            oIn = new ObjectInputStream(fIn);

            // Each read must match the type and position the writer used; a mismatch raises
            // ClassCastException, which these catch blocks do not handle.
            reportType = (String) oIn.readObject();

            // source is only compared with OBJECT and is not kept; after construction just one of
            // tdata and sqltree1 is filled and the other stays null.
            String source = (String) oIn.readObject();

            this.dbID = (String) oIn.readObject();

            if ("OBJECT".equals(source)) {
                tdata = (TableData) oIn.readObject();
            } else {
                sqltree1 = (SQLTree) oIn.readObject();
            }
            repvals = (Replacevalue[]) oIn.readObject();
            tipdetails = (ToolTipDetails[]) oIn.readObject();
            icondetails = (IconDetails[]) oIn.readObject();

            // The cast is unchecked, so the key and value types of the map are not verified when
            // it is read.
            renameColumns = (Map<String, String>) oIn.readObject();

            editCellinfo = (EditCellDetails[]) oIn.readObject();

            suppressColNames = (String) oIn.readObject();

            emptyMsg = (String) oIn.readObject();

            oIn.close();
            fIn.close();
        } catch (IOException ex) {
            // Only the message is logged, and the object is still built with whatever was read
            // before the failure.
            Logger.getLogger(DeserializeReport.class.getName()).log(Level.SEVERE, ex.getMessage());

        } catch (ClassNotFoundException ex) {
            Logger.getLogger(DeserializeReport.class.getName()).log(Level.SEVERE, ex.getMessage());

        } finally {

            // Runs on every path, including after the successful reads above have already closed
            // both streams.
            if (null != oIn) {
                try {
                    oIn.close();
                } catch (IOException ex) {
                    Logger.getLogger(DeserializeReport.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            if (null != fIn) {
                try {
                    fIn.close();
                } catch (IOException ex) {
                    Logger.getLogger(DeserializeReport.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

        }

    }

    /**
     * clone copies only the array, so callers can reorder or replace entries without touching the
     * stored array, but the EditCellDetails objects themselves are shared.
     */
    public EditCellDetails[] getEditCellinfo() {

        if (null == editCellinfo) {
            return null;
        }

        return this.editCellinfo.clone();
    }

    public void setEditCellinfo(EditCellDetails[] _editCellinfo) {

        if (null == _editCellinfo) {
            this.editCellinfo = null;
        } else {
            this.editCellinfo = _editCellinfo.clone();
        }

    }

    public String getEmptyMsg() {
        return emptyMsg;
    }

    public void setEmptyMsg(String emptyMsg) {
        this.emptyMsg = emptyMsg;
    }

    public IconDetails[] getIcondetails() {

        if (null == this.icondetails) {
            return null;
        }

        return this.icondetails.clone();
    }

    public void setIcondetails(IconDetails[] _icondetails) {

        if (null == _icondetails) {
            this.icondetails = null;
        } else {
            this.icondetails = _icondetails.clone();
        }

    }

    /**
     * Unlike the array fields, the map is returned and stored without copying.
     */
    public Map<String, String> getRenameColumns() {
        return renameColumns;
    }

    public void setRenameColumns(Map<String, String> renameColumns) {
        this.renameColumns = renameColumns;
    }

    public Replacevalue[] getRepvals() {

        if (null == this.repvals) {
            return null;
        }

        return this.repvals.clone();
    }

    public void setRepvals(Replacevalue[] _repvals) {

        if (null == _repvals) {
            this.repvals = null;
        } else {
            this.repvals = _repvals.clone();
        }

    }

    public SQLTree getSqltree1() {
        return sqltree1;
    }

    public void setSqltree1(SQLTree sqltree1) {
        this.sqltree1 = sqltree1;
    }

    public String getSuppressColNames() {
        return suppressColNames;
    }

    public void setSuppressColNames(String suppressColNames) {
        this.suppressColNames = suppressColNames;
    }

    public String getReportType() {
        return reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public ToolTipDetails[] getTipdetails() {

        if (null == tipdetails) {
            return null;
        }

        return this.tipdetails.clone();
    }

    public void setTipdetails(ToolTipDetails[] _tipdetails) {

        if (null == _tipdetails) {
            this.tipdetails = null;
        } else {
            this.tipdetails = _tipdetails.clone();
        }

    }

    public TableData getTdata() {
        return tdata;
    }

    public void setTdata(TableData tdata) {

        if (null == tdata) {
            this.tdata = null;
        } else {
            this.tdata = tdata;
        }

    }

    public String getDbID() {
        return dbID;
    }

    public void setDbID(String dbID) {
        this.dbID = dbID;
    }
}
