/*
 * Parses an XML string with the platform DOM builder and hands the root to the reader chosen by
 * ParserType. The content listing becomes a VolumeContentBean, a search page becomes a
 * SearchResultMetaBean, and the full document goes to ArticleReferenceParser. Both local readers
 * look only at direct children by tag name through getChildElements and getChildText, so the
 * nesting must match exactly. Search parsing also reads each article's stored status from
 * SpringerDALAdapter, so it touches the database once per record.
 */
package springer.journal.parsers;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import springer.journal.beans.ArticleMetadataBean;
import springer.journal.beans.IssueBean;
import springer.journal.beans.MainBean;
import springer.journal.beans.SearchResultMetaBean;
import springer.journal.beans.TopicalCollectionBean;
import springer.journal.beans.VolumeBean;
import springer.journal.beans.VolumeContentBean;
import springer.journal.db.SpringerDALAdapter;

/**
 * Turns the XML answers of the journal API into beans: the journal content listing
 * (VOLUME_ISSUE), a page of search results (METADATA) and the full text of an article, read for
 * its references and videos (REFERENCES).
 */
public class Parser {

	public enum ParserType {
		METADATA,
		VOLUME_ISSUE,
		REFERENCES
	}

	/**
	 * Malformed XML makes the builder throw, and that exception leaves this method; nothing is
	 * caught here.
	 */
	public static MainBean parse(String xml, ParserType type) throws Exception {
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		Document document = builder.parse(new InputSource(new StringReader(xml)));

		switch (type) {
			case VOLUME_ISSUE:
				return parseVolumeIssue(document.getDocumentElement());
			case METADATA:
				return parseMetadata(document.getDocumentElement());
			case REFERENCES:
				return new ArticleReferenceParser(document).parse();
			default:
				return null;
		}
	}

	/**
	 * &lt;journal id=".."&gt; with title, ISSNs, publisher, first/last volume and years,
	 * onlineFirstCount, volume(startId, endId)/issue(startId, endId, type, month, year) and
	 * topicalCollection(id, title).
	 */
	private static VolumeContentBean parseVolumeIssue(Element root) {
		VolumeContentBean contentBean = new VolumeContentBean();
		contentBean.setmJournalTitle(getChildText(root, "title"));
		contentBean.setmPrintIssn(getChildText(root, "printIssn"));
		contentBean.setElectronicIssn(getChildText(root, "electronicIssn"));
		contentBean.setmPublisherName(getChildText(root, "publisher"));
		contentBean.setmFirstVolumeId(getChildText(root, "firstVolume"));
		contentBean.setmStartYear(getChildText(root, "startYear"));
		contentBean.setmEndVolumeId(getChildText(root, "lastVolume"));
		contentBean.setmEndYear(getChildText(root, "endYear"));
		String onlineFirstCount = getChildText(root, "onlineFirstCount");
		// A missing onlineFirstCount element becomes "0", while the other missing fields above
		// stay null.
		contentBean.setmOnlineFirstArticleCount(onlineFirstCount == null ? "0" : onlineFirstCount);

		for (Element volume : getChildElements(root, "volume")) {
			VolumeBean volumeBean = new VolumeBean();
			// DOM getAttribute returns an empty string, not null, for a missing attribute, so
			// these ids and dates may be empty.
			volumeBean.setStartId(volume.getAttribute("startId"));
			volumeBean.setEndId(volume.getAttribute("endId"));
			for (Element issue : getChildElements(volume, "issue")) {
				IssueBean issueBean = new IssueBean();
				issueBean.setStartId(issue.getAttribute("startId"));
				issueBean.setEndId(issue.getAttribute("endId"));
				issueBean.setIssueType(issue.getAttribute("type"));
				issueBean.setMonth(issue.getAttribute("month"));
				issueBean.setYear(issue.getAttribute("year"));
				volumeBean.addIssueBean(issueBean);
			}
			contentBean.addVolumeBean(volumeBean);
		}

		for (Element collection : getChildElements(root, "topicalCollection")) {
			TopicalCollectionBean collectionBean = new TopicalCollectionBean();
			collectionBean.setId(collection.getAttribute("id"));
			collectionBean.setTitle(collection.getAttribute("title"));
			contentBean.addTopicalCollectionBean(collectionBean);
		}
		return contentBean;
	}

	/**
	 * &lt;response&gt; with total and records/record (doi, title, creators/creator,
	 * publicationDate, journalId). The download status of each article comes from the database.
	 */
	private static SearchResultMetaBean parseMetadata(Element root) {
		SearchResultMetaBean resultBean = new SearchResultMetaBean();
		String total = getChildText(root, "total");
		// A missing total gives 0; a non-numeric one makes parseInt throw NumberFormatException
		// out of parse.
		resultBean.setTotalResult(total == null ? 0 : Integer.parseInt(total));

		List<ArticleMetadataBean> articles = new ArrayList<ArticleMetadataBean>();
		for (Element records : getChildElements(root, "records")) {
			for (Element record : getChildElements(records, "record")) {
				ArticleMetadataBean article = new ArticleMetadataBean();
				String doi = getChildText(record, "doi");
				article.setDoi(doi);
				article.setTitle(getChildText(record, "title"));
				// Names of all creators under all creators elements, joined by a comma and a
				// space; for example, creators A and B give "A, B", and none gives an empty
				// string.
				StringBuilder creators = new StringBuilder();
				for (Element creatorList : getChildElements(record, "creators")) {
					for (Element creator : getChildElements(creatorList, "creator")) {
						if (creators.length() > 0) {
							creators.append(", ");
						}
						creators.append(creator.getTextContent().trim());
					}
				}
				article.setCreators(creators.toString());
				article.setPubDate(getChildText(record, "publicationDate"));
				article.setJournalId(getChildText(record, "journalId"));

				// One lookup per record; only a stored article changes the status, otherwise the
				// status of the new bean is left unset here.
				ArticleMetadataBean stored = SpringerDALAdapter.getArticleByDOI(doi);
				if (stored != null) {
					article.setArticleStatus(stored.getArticleStatus());
				}
				articles.add(article);
			}
		}
		resultBean.setArticalMetaBeanList(articles);
		return resultBean;
	}

	/**
	 * Only direct element children with exactly this name, in document order; deeper descendants
	 * and text nodes are skipped.
	 */
	private static List<Element> getChildElements(Element parent, String name) {
		List<Element> elements = new ArrayList<Element>();
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(name)) {
				elements.add((Element) child);
			}
		}
		return elements;
	}

	/**
	 * Text of the first matching child, with all nested text joined and trimmed, or null when
	 * there is no such child.
	 */
	private static String getChildText(Element parent, String name) {
		List<Element> elements = getChildElements(parent, name);
		if (elements.isEmpty()) {
			return null;
		}
		return elements.get(0).getTextContent().trim();
	}
}
