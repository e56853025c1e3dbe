<?xml version="1.0" encoding="UTF-8"?>
<!-- Advantage PRC document to the data of form PRC.xdp -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" indent="yes"/>
  <xsl:template match="/">
    <xsl:variable name="doc" select="//AMS_DOCUMENT"/>
    <form1>
      <DOC_CD><xsl:value-of select="$doc/@DOC_CD"/></DOC_CD>
      <DOC_DEPT_CD><xsl:value-of select="$doc/@DOC_DEPT_CD"/></DOC_DEPT_CD>
      <DOC_ID><xsl:value-of select="$doc/@DOC_ID"/></DOC_ID>
      <DOC_IMPORT_MODE><xsl:value-of select="$doc/@DOC_IMPORT_MODE"/></DOC_IMPORT_MODE>
      <DOC_VERS_NO><xsl:value-of select="$doc/@DOC_VERS_NO"/></DOC_VERS_NO>
      <DOC_DSCR><xsl:value-of select="$doc/DOC_HDR/DOC_DSCR"/></DOC_DSCR>
      <VEND_CUST_CD><xsl:value-of select="$doc/DOC_HDR/VEND_CUST_CD"/></VEND_CUST_CD>
      <DOC_REC_DT_DC><xsl:value-of select="$doc/DOC_HDR/DOC_REC_DT_DC"/></DOC_REC_DT_DC>
      <DOC_TOT_AM><xsl:value-of select="$doc/DOC_HDR/DOC_TOT_AM"/></DOC_TOT_AM>
    </form1>
  </xsl:template>
</xsl:stylesheet>
