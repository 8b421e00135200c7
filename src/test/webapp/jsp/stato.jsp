<%@ page contentType="text/html; charset=UTF-8" %>stato=${stato} act=${act} id=${id}
