<%@ page contentType="text/html; charset=UTF-8" import="com.ralvovel.nms.csmp.PlainReport" %>
<html>
<head><title>Report example</title></head>
<body>
<h2>Devices</h2>
<%
    PlainReport devices = new PlainReport(request, response, out);
    devices.setPagination(true);
    devices.setPagesize(10);
    devices.print("select id, name, ip, status, cpu, updated from csmp_device order by id");
%>
</body>
</html>
