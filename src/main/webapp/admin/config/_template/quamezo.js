// Script of the pages written by Access from the templates: the search fields submit their form.
function searching() { document.forms[0].submit(); }
