<% response.sendRedirect(request.getContextPath() + "/cafe"); %>
