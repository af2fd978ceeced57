/*
 * Holds one text's metadata in public fields that other code fills and reads directly, with no
 * methods or checks. Apart from the numeric id, every value is kept as a string, including word
 * counts, years and certainty markers, so nothing is parsed or validated here. The fields cover
 * availability and anonymisation descriptions, publication and edition details, text-description
 * attributes prefixed td, and one person's details.
 */
package cmrs.corpus;

/**
 * Stores the actual metadata for a text.
 */

public class TextMetaData {

	/**
	 * Stays -1 until a real id is assigned, while the string fields start as null.
	 */
	public int ctbId = -1;
	public String altId;
	public String adminGroup;
	public String textTitle;
	public String titleLevel;
	public String editionTitle;
	public String samplingDeclaration;
	public String sponsorName;
	public String captureOrgName;
	public String captureMethod;
	public String captureYear;
	public String numberOfWords;
	public String numberOfParagraphs;
	public String distributorOrgName;
	public String availStatus;
	public String availDescAcademic;
	public String availDescNonCommercial;
	public String availDescAll;
	public String anonymDescAcademic;
	public String anonymDescNonCommercial;
	public String anonymDescAll;
	public String publId;
	public String publHouse;
	public String publDate;
	public String publDateCert;
	public String edIssue;
	public String edSect;
	public String edVolume;
	public String edChapter;
	public String edPages;
	public String textUri;
	public String textFileName;
	public String projectIdentifier;
	public String textCreationYear;
	public String textCreationYearCert;
	public String languageId;
	public String languageCharacterisation;
	public String tdChannelMode;
	public String tdChannel;
	public String tdConstitutionType;
	public String tdDerivationType;
	public String tdOriginalLanguageId;
	public String tdDomainDiscourse;
	public String tdDomain;
	public String tdFactualityType;
	public String tdInteractActive;
	public String tdInteractPassive;
	public String tdInteractRole;
	public String tdInteractAge;
	public String tdPrepType;
	public String tdPurposeType;
	public String personId;
	public String personType;
	public String personName;
	public String personRole;
	public String personAge;
	public String personSex;
	public String personDob;
	public String personDobCert;
}
