/*
 * Converts XML text into the corpus, request and semafor data objects. The constructor registers
 * each element name with its class in the base serializer, and each typed method casts whatever
 * toObj returns to the expected class. A payload can only be read if its element names match these
 * registrations, so renaming an entry breaks existing payloads. The target type is decided by the
 * content, not by the method called.
 */
package cmrs.serializer;

import cmrs.corest.data.SettingsData;
import cmrs.corpus.AttribList;
import cmrs.corpus.AttribTokens;
import cmrs.corpus.ConcPage;
import cmrs.corpus.Concordance;
import cmrs.corpus.Corpora;
import cmrs.corpus.CorpusDescriptor;
import cmrs.corpus.DistriMatches;
import cmrs.corpus.FilterList;
import cmrs.corpus.FreqList;
import cmrs.corpus.FreqListItem;
import cmrs.corpus.FreqTimeItem;
import cmrs.corpus.FreqTimeSeries;
import cmrs.corpus.KDKToken;
import cmrs.corpus.KDKTokenList;
import cmrs.corpus.KwicTokenLine;
import cmrs.corpus.MatchRegion;
import cmrs.corpus.MatchRegionList;
import cmrs.corpus.PositionMap;
import cmrs.corpus.SimpleToken;
import cmrs.corpus.StringList;
import cmrs.corpus.TextMetaDataMap;
import cmrs.corpus.TextMetaDataStr;
import cmrs.request.ConcPageReqArg;
import cmrs.request.ContextReqArg;
import cmrs.request.PosMapReqArg;
import cmrs.request.ReqArgSet;
import cmrs.semafor.StringItemList;
import cmrs.semafor.WordInfo;
import cmrs.semafor.WordTable;
import cmrs.semafor.WordTablePropertyRow;
import cmrs.semafor.WordTableRow;

/**
 * Serializer between JavaFX GUI and JavaTM CoReST.
 */

public class CorestSerializer extends AbstractSerializer {

	/**
	 * Element names must match the XML exchanged exactly. Several names are single letters, so a
	 * new registration must not reuse one of them for another class.
	 */
	public CorestSerializer() {
            
            assignXmlNameToClass("concordance", Concordance.class);
            assignXmlNameToClass("concPageRequestArguments", ConcPageReqArg.class);
            assignXmlNameToClass("page", ConcPage.class);
            assignXmlNameToClass("corpora", Corpora.class);
            assignXmlNameToClass("corpusDesc", CorpusDescriptor.class);
            assignXmlNameToClass("ln", KwicTokenLine.class);
            assignXmlNameToClass("pList", MatchRegionList.class);
            assignXmlNameToClass("m", MatchRegion.class);
            assignXmlNameToClass("freqList", FreqList.class);
            assignXmlNameToClass("i", FreqListItem.class);
            assignXmlNameToClass("contextRequestArguments", ContextReqArg.class);
            assignXmlNameToClass("taggedSample", KDKTokenList.class);
            assignXmlNameToClass("token", KDKToken.class);
            assignXmlNameToClass("st", SimpleToken.class);
            assignXmlNameToClass("textMetaData", TextMetaDataMap.class);
            assignXmlNameToClass("textMetaDataString", TextMetaDataStr.class);
            assignXmlNameToClass("settings", SettingsData.class);
            assignXmlNameToClass("attributes", AttribTokens.class);
            // Binds "v" to String so that plain values appear as v elements.
            assignXmlNameToClass("v", String.class);
            assignXmlNameToClass("a", ReqArgSet.Attrib.class); // the ReqArgSet.Attrib array item
            assignXmlNameToClass("attribList", AttribList.class);

            assignXmlNameToClass("strings", StringItemList.class);
            assignXmlNameToClass("freqTimeSeries", FreqTimeSeries.class);
            assignXmlNameToClass("freqTimeItem", FreqTimeItem.class);
            assignXmlNameToClass("positionMap", PositionMap.class);
            assignXmlNameToClass("positionMapRequestArguments", PosMapReqArg.class);
            assignXmlNameToClass("searchListDesc", CorpusDescriptor.SearchListDescriptor.class);
            assignXmlNameToClass("requestArguments", ReqArgSet.class);

            // Semafor types. WordTableRow is registered under both "s" and "row", so either
            // element is read into that class.
            assignXmlNameToClass("semaforRow", WordTablePropertyRow.class);
            assignXmlNameToClass("s", WordTableRow.class);
            assignXmlNameToClass("row", WordTableRow.class);
            assignXmlNameToClass("semaforTable", WordTable.class);
            assignXmlNameToClass("distributionAndMatches", DistriMatches.class);
            assignXmlNameToClass("stringList", StringList.class);
            assignXmlNameToClass("filterList", FilterList.class);
            assignXmlNameToClass("wordInfo", WordInfo.class);
}
        
        
	/**
	 * If the XML root maps to a different class, the cast throws ClassCastException. A null result
	 * from toObj passes through the cast as null. The same holds for every to… method below.
	 */
	public Concordance toConcordance(String xml) {
		return (Concordance) toObj(xml);
	}

	public Corpora toCorpusList(String xml) {
		return (Corpora) toObj(xml);
	}

	public ContextReqArg toContextReqArg(String xml) {
		return (ContextReqArg) toObj(xml);
	}
	
	public KwicTokenLine toKwicTokenLine(String xml) {
		return (KwicTokenLine) toObj(xml);
	}

	public ConcPageReqArg toConcPageReqArg(String xml) {
		return (ConcPageReqArg) toObj(xml);
	}

	public ConcPage toConcPage(String xml) {
		return (ConcPage) toObj(xml);
	}

	public TextMetaDataStr toTextMetaDataString(String xml) {
		return (TextMetaDataStr) toObj(xml);
	}

	public StringList toStringList(String xml) {
		return (StringList) toObj(xml);
	}

	public FilterList toFilterList(String xml) {
		return (FilterList) toObj(xml);
	}

	public StringItemList toStringItemList(String xml) {
		return (StringItemList) toObj(xml);
	}

	public AttribTokens toAttribTokens(String xml) {
		return (AttribTokens) toObj(xml);
	}

	public FreqList toFreqList(String xml) {
		return (FreqList) toObj(xml);
	}

	public DistriMatches toDistriMatches(String xml) {
		return (DistriMatches) toObj(xml);
	}

	public PositionMap toPositionMap(String xml) {
		return (PositionMap) toObj(xml);
	}

	public PosMapReqArg toPosMapReqArg(String xml) {
		return (PosMapReqArg) toObj(xml);
	}

	public WordTable toWordTable(String xml) {
		return (WordTable) toObj(xml);
	}

	/**
	 * Takes a parameter, so it overloads Object.toString rather than overriding it.
	 */
	public String toString(String xml) {
		return (String) toObj(xml);
	}

	public Boolean toBoolean(String xml) {
		return (Boolean) toObj(xml);
	}

	public ReqArgSet toReqArgSet(String xml) {
		return (ReqArgSet) toObj(xml);
	}

	public WordInfo toWordInfo(String xml) {
		return (WordInfo) toObj(xml);
	}

}
