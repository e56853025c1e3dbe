<?xml version="1.0" encoding="UTF-8"?>
<!-- Data of form PRC.xdp to an Advantage PRC document -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" indent="yes"/>
  <xsl:template match="/">
    <xsl:variable name="form" select="//form1"/>
    <AMS_DOCUMENT DOC_CD="{$form/DOC_CD}" DOC_DEPT_CD="{$form/DOC_DEPT_CD}" DOC_ID="{$form/DOC_ID}"
        DOC_IMPORT_MODE="{$form/DOC_IMPORT_MODE}" DOC_VERS_NO="{$form/DOC_VERS_NO}">
      <DOC_HDR>
        <DOC_DSCR><xsl:value-of select="$form/DOC_DSCR"/></DOC_DSCR>
        <VEND_CUST_CD><xsl:value-of select="$form/VEND_CUST_CD"/></VEND_CUST_CD>
        <DOC_REC_DT_DC><xsl:value-of select="$form/DOC_REC_DT_DC"/></DOC_REC_DT_DC>
        <DOC_TOT_AM><xsl:value-of select="$form/DOC_TOT_AM"/></DOC_TOT_AM>
      </DOC_HDR>
    </AMS_DOCUMENT>
  </xsl:template>
</xsl:stylesheet>
