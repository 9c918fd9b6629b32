<%@ page contentType="text/html; charset=UTF-8"
         import="com.ralvovel.nms.TableData,com.ralvovel.nms.csmp.*,java.util.HashMap,java.util.Map" %>
<html>
<head><title>Report example</title></head>
<body>
<%
    String devices = "select id, name, ip, status, cpu, level, updated from csmp_device order by id";

    // A paged plain report with the common options.
    PlainReport plain = new PlainReport(request, response, out);
    plain.setPagination(true);
    plain.setPagesize(10);
    Replacevalue down = new Replacevalue();
    down.setColumnName("status");
    down.setMatchValue("DOWN");
    down.setReplaceValue("Out of service");
    plain.setReplaceValueInfo(new Replacevalue[]{down});
    ToolTipDetails tip = new ToolTipDetails();
    tip.setColumnName("name");
    tip.setTooltipMessage("Address {0}");
    tip.setTooltipVariables(new String[]{"COL_ip"});
    plain.setToolTipInfo(new ToolTipDetails[]{tip});
    IconDetails icon = new IconDetails();
    icon.setColName("status");
    icon.setIconpath("resources/imgs/status.png");
    plain.setIconInfo(new IconDetails[]{icon});
    Map<String, String> rename = new HashMap<String, String>();
    rename.put("cpu", "CPU Load");
    plain.setRenameColMap(rename);
    plain.setSuppressColumns("level");
    plain.setRowHeading(true);
    plain.setRowHeadingColumn("status");
    plain.setRowHeadingMessage("Status {0}");
    plain.setRowHeadingVar("COL_status");
    CheckBoxForm form = new CheckBoxForm();
    form.setFormID("deviceForm");
    form.setFormAction("index.jsp");
    form.setFormMethod("post");
    form.setInputname("device");
    form.setInputvalue("COL_name");
    plain.setReportForm(form);
    plain.setReportFormFlag(true);
    plain.print(devices);

    // Links and a bar graph coloured by level, with a row heading that names no value.
    HyperlinkReport links = new HyperlinkReport(request, response, out);
    links.setPagination(true);
    links.setPagesize(10);
    links.setRowHeading(true);
    links.setRowHeadingColumn("status");
    links.setRowHeadingMessage("Devices by status");
    HyperlinkDetails link = new HyperlinkDetails();
    link.setColName("name");
    link.setUrl("device.jsp");
    link.setTarget("_blank");
    Map<String, String> params = new HashMap<String, String>();
    params.put("id", "COL_id");
    link.setParams(params);
    links.setLinkDetails(new HyperlinkDetails[]{link});
    links.setToolTipInfo(new ToolTipDetails[]{tip});
    BarGraphDetails bar = new BarGraphDetails();
    bar.setColumnName("cpu");
    bar.setLevelColumn("level");
    links.setBarDetails(new BarGraphDetails[]{bar});
    links.setBarColorSource("TAB_csmp_color");
    links.print(devices);

    // Cell colours read from the colour table, by each row's level; tool tips name the level
    // (none for a column without colours).
    ToolTipDetails levelTip = new ToolTipDetails();
    levelTip.setColumnName("status");
    levelTip.setTooltipMessage("{0} at {1}");
    levelTip.setTooltipVariables(new String[]{"COL_CRITICALITY", "COL_ip"});
    ToolTipDetails noLevelTip = new ToolTipDetails();
    noLevelTip.setColumnName("cpu");
    noLevelTip.setTooltipMessage("{0}");
    noLevelTip.setTooltipVariables(new String[]{"COL_CRITICALITY"});
    ColorReport colors = new ColorReport(request, response, out);
    colors.setPagination(true);
    colors.setPagesize(10);
    ColorDetails color = new ColorDetails();
    color.setColumnName("status");
    color.setLevelColumn("level");
    colors.setColorInfo(new ColorDetails[]{color});
    colors.setColorSource("TAB_csmp_color");
    colors.setBarDetails(new BarGraphDetails[]{bar});
    colors.setBarColorSource("TAB_csmp_color");
    colors.setToolTipInfo(new ToolTipDetails[]{levelTip, noLevelTip});
    colors.print(devices);

    // Both.
    ColorLinkReport colorLinks = new ColorLinkReport(request, response, out);
    colorLinks.setPagination(true);
    colorLinks.setPagesize(10);
    colorLinks.setLinkDetails(new HyperlinkDetails[]{link});
    colorLinks.setColorInfo(new ColorDetails[]{color});
    colorLinks.setColorSource("TAB_csmp_color");
    colorLinks.setToolTipInfo(new ToolTipDetails[]{levelTip, noLevelTip});
    colorLinks.print(devices);

    // An in-memory table.
    TableData sites = new TableData();
    sites.setColumnNames(new String[]{"site", "devices", "opened", "traffic"});
    sites.setColumnTypes(new String[]{"VARCHAR", "INT", "DATE", "BIGINT"});
    sites.setColCount(4);
    String[][] siteRows = new String[40][];
    for (int i = 0; i < siteRows.length; i++) {
        siteRows[i] = new String[]{"site-" + (i + 1), String.valueOf(i * 3), String.format("2026-01-%02d", i % 28 + 1),
            String.valueOf((i + 1) * 100000000L)};
    }
    sites.setTableData(siteRows);
    sites.setRowCount(siteRows.length);
    PlainReport memory = new PlainReport(request, response, out);
    memory.setPagination(true);
    memory.setPagesize(5);
    memory.drawtable(sites);

    // An in-memory table with no rows shows the default empty message.
    TableData none = new TableData();
    none.setColumnNames(new String[]{"site"});
    none.setColumnTypes(new String[]{"VARCHAR"});
    none.setColCount(1);
    none.setTableData(new String[0][]);
    new PlainReport(request, response, out).drawtable(none);

    // The Oracle and DB2 databases: H2 stand-ins reached through JNDI (META-INF/context.xml).
    for (String dbID : new String[]{"oracle", "db2"}) {
        PlainReport other = new PlainReport(request, response, out);
        other.setPagination(true);
        other.setPagesize(5);
        other.print("select id, name, status, updated from csmp_device order by id", dbID);
    }
%>
</body>
</html>
