/*
 * Walks a parsed XML document from the root through records, Publisher and Journal down to the
 * first Article, and fills a ReferencesBean with the citations and appendix videos found in that
 * article's ArticleBackmatter. parse drives the descent and uses findArticleTag to locate the
 * article. parseFromArticle sends each Bibliography Citation to parseCitation and each Appendix to
 * parseAppendixNode, which passes VideoObject nodes to parseVideoObject. A citation with no
 * BibUnstructured text gets a formatted string from createBibUnstructure, and a citation whose
 * text is still empty is not added. An exception that reaches parse is printed, and the bean is
 * returned holding whatever was added before the failure.
 */
package springer.journal.parsers;

import android.text.TextUtils;

import com.brironix.ui.SpringerApplication;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import springer.journal.beans.MainBean;
import springer.journal.beans.ReferencesBean;
import springer.journal.beans.VideoInfo;
import springer.journal.db.SpringerDALAdapter;

/**
 * Holds one Document, and each parse call builds a new ReferencesBean, so repeated calls on the
 * same instance give separate results.
 */
public class ArticleReferenceParser {

	/**
	 * Set only by the constructor; if it is null, getDocumentElement throws inside parse's try,
	 * and parse returns an empty bean.
	 */
	private Document mDocument = null;

	public ArticleReferenceParser(Document pmDocument) {
		this.mDocument = pmDocument;
	}

	/**
	 * Returns after the first Journal child for which findArticleTag finds an Article, so only one
	 * article is parsed even when later Publishers or Journals exist; with no Article anywhere,
	 * the bean comes back empty.
	 */
	public MainBean parse() {
		ReferencesBean referencesBean = new ReferencesBean();

		try {
			Element root = mDocument.getDocumentElement();

			NodeList rootChildes = root.getChildNodes();
			int rooChildCount = rootChildes.getLength();
			for (int i = 0; i < rooChildCount; i++) {
				Node rootChild = rootChildes.item(i);
				if (rootChild.getNodeName().equals("records")) {
					NodeList recordChildList = rootChild.getChildNodes();
					int recordChildCount = recordChildList.getLength();
					for (int j = 0; j < recordChildCount; j++) {
						Node recordChild = recordChildList.item(j);
						if (recordChild.getNodeName().equals("Publisher")) {
							NodeList publisherChildList = recordChild.getChildNodes();
							int publishChildCount = publisherChildList.getLength();
							for (int k = 0; k < publishChildCount; k++) {
								Node publishChild = publisherChildList.item(k);
								if (publishChild.getNodeName().equals("Journal")) {
									NodeList journalChildList = publishChild.getChildNodes();
									int journalChildCount = journalChildList.getLength();
									for (int l = 0; l < journalChildCount; l++) {
										Node journalChild = journalChildList.item(l);
										// Called for every Journal child; children with other
										// names yield null, and the loop moves on to the next
										// child.
										Node articleNode = findArticleTag(journalChild, referencesBean);
										if (articleNode != null) {
											parseFromArticle(articleNode, referencesBean);
											// Returning here ends all the nested loops at once, so
											// no later record, publisher or journal is visited.
											return referencesBean;
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception from the helpers below lands here; parse still returns the bean with
			// the citations and videos added so far.
			e.printStackTrace();
		}
		return referencesBean;
	}

	/**
	 * Find the first 'Article' tag under JournalOnlineFirst or Volume/Issue
	 */
	private Node findArticleTag(Node journalChild, ReferencesBean referencesBean) {
		// Under JournalOnlineFirst only direct Article children count; under Volume the Issues are
		// scanned in document order, and the first Article in any of them is returned, so an Issue
		// without one just moves the search on.
		Node articleNode = null;
		if (journalChild.getNodeName().equals("JournalOnlineFirst")) {
			NodeList journalOnlineIstChildList = journalChild.getChildNodes();
			int journalOnlineChildCount = journalOnlineIstChildList.getLength();
			for (int m = 0; m < journalOnlineChildCount; m++) {
				Node JournalOnlineChildNode = journalOnlineIstChildList.item(m);
				if (JournalOnlineChildNode.getNodeName().equals("Article")) {
					articleNode = JournalOnlineChildNode;
					return articleNode;
				}
			}
		}
		// A node has one name, so this branch runs only for a Volume; a JournalOnlineFirst with no
		// Article falls through to the final null.
		if (journalChild.getNodeName().equals("Volume")) {
			NodeList volumeChildList = journalChild.getChildNodes();
			int volumeChildCount = volumeChildList.getLength();
			for (int i = 0; i < volumeChildCount; i++) {
				Node volumeChild = volumeChildList.item(i);
				if (volumeChild.getNodeName().equals("Issue")) {
					NodeList issuesChildList = volumeChild.getChildNodes();
					int issuesChildCount = issuesChildList.getLength();
					for (int j = 0; j < issuesChildCount; j++) {
						Node issueChild = issuesChildList.item(j);
						if (issueChild.getNodeName().equals("Article")) {
							articleNode = issueChild;
							return articleNode;
						}
					}
				}
			}
		}
		return articleNode;
	}

	/**
	 * Parsing main nodes which contains bibliographic references
	 */
	private void parseFromArticle(Node node, ReferencesBean p_referencesBean) {

		// All ArticleBackmatter children are scanned, so several Bibliography or Appendix nodes
		// are each processed, and citations are added in document order.
		NodeList articleNodeList = node.getChildNodes();
		int articleChildCount = articleNodeList.getLength();

		/**
		 * Go through each article child node
		 */
		for (int n = 0; n < articleChildCount; n++) {
			Node articleChildNode = articleNodeList.item(n);

			if (articleChildNode.getNodeName().equals("ArticleBackmatter")) {
				NodeList articleBackChildList = articleChildNode.getChildNodes();
				int articleBackChildCount = articleBackChildList.getLength();
				for (int o = 0; o < articleBackChildCount; o++) {

					Node articleBackChildNode = articleBackChildList.item(o);

					/*
					 * Check and parse <Bibliography> node
					 */
					if (articleBackChildNode.getNodeName().equals("Bibliography")) {
						NodeList biblioNodeList = articleBackChildNode.getChildNodes();
						int biblioChildCount = biblioNodeList.getLength();

						for (int p = 0; p < biblioChildCount; p++) {
							Node biblioChildNode = biblioNodeList.item(p);

							if (biblioChildNode.getNodeName().equals("Citation")) {
								parseCitation(biblioChildNode, p_referencesBean);
							}

						}
					}

					/*
					 * Check and parse <Appendix> node
					 */
					else if (articleBackChildNode.getNodeName().equals("Appendix")) {
						parseAppendixNode(articleBackChildNode, p_referencesBean);
					}

				}
			}
		}
	}

	/**
	 * Parse Netxml Appendix node and add element within
	 * @param articleBackChildNode appendix node to start from
	 * @param p_referencesBean bean item where videos are placed
	 */
	private void parseAppendixNode(Node articleBackChildNode, ReferencesBean p_referencesBean) {
		// Videos are looked for at exactly two depths, Section1/Para/MediaObject/VideoObject and
		// Section1/MediaObject/VideoObject; a VideoObject placed anywhere else is not found.
		NodeList appendixNodeList = articleBackChildNode.getChildNodes();
		int appendixNodeCount = appendixNodeList.getLength();
		for (int q = 0; q < appendixNodeCount; q++) {
			Node appendixChildNode = appendixNodeList.item(q);
			if (appendixChildNode.getNodeName().equals("Section1")) {
				NodeList sectionChildNodes = appendixChildNode.getChildNodes();
				int sectionChildCount = sectionChildNodes.getLength();
				for (int r = 0; r < sectionChildCount; r++) {
					Node sectionChild = sectionChildNodes.item(r);
					if (sectionChild.getNodeName().equals("Para")) {
						NodeList paraChildNodeList = sectionChild.getChildNodes();
						int paraChildCount = paraChildNodeList.getLength();
						for (int s = 0; s < paraChildCount; s++) {
							Node paraNode = paraChildNodeList.item(s);
							if (paraNode.getNodeName().equals("MediaObject")) {
								NodeList mediaNodeList = paraNode.getChildNodes();
								int mediaNodeCount = mediaNodeList.getLength();

								for (int t = 0; t < mediaNodeCount; t++) {
									Node mediaChildNode = mediaNodeList.item(t);
									if (mediaChildNode.getNodeName().equals("VideoObject")) {
										parseVideoObject(mediaChildNode, p_referencesBean);
									}
								}
							}
						}
					}

					// A separate if rather than else-if, but a child has one name, so at most one
					// of the two branches runs for it.
					if (sectionChild.getNodeName().equals("MediaObject")) {
						NodeList mediaNodeList = sectionChild.getChildNodes();
						int mediaNodeCount = mediaNodeList.getLength();

						for (int t = 0; t < mediaNodeCount; t++) {
							Node mediaChildNode = mediaNodeList.item(t);
							if (mediaChildNode.getNodeName().equals("VideoObject")) {
								parseVideoObject(mediaChildNode, p_referencesBean);
							}
						}
					}

				}
			}
		}
	}

	/**
	 * Parsing single Video Element inside XML
	 * 
	 * @param mediaChildNode
	 *            element to start traverse from
	 * @param p_referencesBean
	 *            bean to add video element
	 */
	private void parseVideoObject(Node mediaChildNode, ReferencesBean p_referencesBean) {

		// The VideoInfo is added before any attribute is read, so an exception later in this
		// method leaves it in the bean holding only the fields set so far.
		VideoInfo videoInfo = new VideoInfo();
		p_referencesBean.addVideo(videoInfo);

		NamedNodeMap mediaChildAttrs = mediaChildNode.getAttributes();

		/*
		 * Set reference value
		 */
		Node fileRefNode = mediaChildAttrs.getNamedItem("FileRef");
		// FileRef is read without a null check, so every VideoObject must carry it; the trimmed
		// value serves as the file reference, the display name and the key for the stored status
		// lookup.
		String videoRefrence = fileRefNode.getTextContent().trim();
		videoInfo.setVideoFileRef(videoRefrence);
		videoInfo.setVideoName(videoRefrence);

		/*
		 * Set VideoID value if it exists
		 */
		Node videoIDNode = mediaChildAttrs.getNamedItem("VideoID");
		if (videoIDNode != null) {
			String videoId = videoIDNode.getTextContent();
			if (videoId != null) { 
				videoInfo.setVideoID(videoId.trim());
			}
		}
		// The adapter is initialised with the application instance before each status lookup, so
		// this runs once per video.
		SpringerDALAdapter.init(SpringerApplication.getInstance());
		videoInfo.setVideoStatus(SpringerDALAdapter.getVideoStatus(videoRefrence));


		/*
		 * Parse each child element of Video Object
		 */
		NodeList videoObjectChildList = mediaChildNode.getChildNodes();
		int videoChildObjectCount = videoObjectChildList.getLength();

		for (int i = 0; i < videoChildObjectCount; i++) {
			Node videoObjectChild = videoObjectChildList.item(i);
			if (videoObjectChild.getNodeName().equals("Caption")) {

				NodeList captionChildList = videoObjectChild.getChildNodes();
				int captionChildCount = captionChildList.getLength();

				// Every CaptionNumber or SimplePara overwrites the previous value, so when several
				// are present the last one in document order is kept.
				for (int j = 0; j < captionChildCount; j++) {
					Node captionChildNode = captionChildList.item(j);
					if (captionChildNode.getNodeName().equals("CaptionNumber")) {
						videoInfo.setCaptionNo(captionChildNode.getTextContent().trim());
					}

					else if (captionChildNode.getNodeName().equals("CaptionContent")) {
						NodeList captionContentChildList = captionChildNode.getChildNodes();

						for (int k = 0; k < captionContentChildList.getLength(); k++) {
							Node captionContentChild = captionContentChildList.item(k);
							if (captionContentChild.getNodeName().equals("SimplePara")) {
								String str = captionContentChild.getTextContent().trim();
								// Carriage returns and line feeds are deleted rather than replaced
								// by spaces, so "a\nb" becomes "ab".
								str = str.replaceAll("(\\r|\\n)", "");
								videoInfo.setCaptionContent(str);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Parsing main container of each citation
	 */
	private void parseCitation(Node pNode, ReferencesBean p_referencesBean) {

		// The ID attribute is read without a null check; a Citation lacking it throws here, and
		// the exception ends the whole parse in parse's catch.
		ReferencesBean.Citation citation = new ReferencesBean.Citation();
		NamedNodeMap namedNodeMap = pNode.getAttributes();

		/**
		 * parse citation ID
		 */
		Node nodeID = namedNodeMap.getNamedItem("ID");
		citation.setCitation(nodeID.getTextContent());

		/**
		 * Go to BibArticle child nodes
		 */
		NodeList citationChildList = pNode.getChildNodes();
		int size = citationChildList.getLength();
		int bibChildCount;

		// BibArticle supplies the DOI and COI handles through its Occurrence children, and
		// BibUnstructured supplies the display text; other children are ignored here but may be
		// used by createBibUnstructure.
		for (int i = 0; i < size; i++) {
			Node node = citationChildList.item(i);
			if (node.getNodeName().equals("BibArticle")) {

				NodeList bibArticleList = node.getChildNodes();
				bibChildCount = bibArticleList.getLength();
				for (int j = 0; j < bibChildCount; j++) {
					Node bibChild = bibArticleList.item(j);
					if (bibChild.getNodeName().equals("Occurrence")) {
						NamedNodeMap map = bibChild.getAttributes();
						// Type is read without a null check, so every Occurrence inside a
						// BibArticle must carry it; types other than DOI and COI are skipped.
						Node occurNode = map.getNamedItem("Type");
						if (occurNode.getNodeValue() != null && occurNode.getNodeValue().equals("DOI")) {
							NodeList occurenceDoiChildes = bibChild.getChildNodes();
							for (int k = 0; k < occurenceDoiChildes.getLength(); k++) {
								Node handleNode = occurenceDoiChildes.item(k);
								// Each Handle child overwrites the value, so the last Handle in
								// the Occurrence wins.
								if (handleNode.getNodeName().equals("Handle"))
									citation.setOccurenceDoi(handleNode.getTextContent());
							}
						} else if (occurNode.getNodeValue() != null && occurNode.getNodeValue().equals("COI")) {
							NodeList doiChildes = bibChild.getChildNodes();
							for (int k = 0; k < doiChildes.getLength(); k++) {
								Node handleNode = doiChildes.item(k);
								if (handleNode.getNodeName().equals("Handle"))
									citation.setOccurenceCoi(handleNode.getTextContent());
							}
						}

					}
				}
			} else if (node.getNodeName().equals("BibUnstructured")) {

				// Child texts are trimmed and joined with no separator, and an ExternalRef
				// contributes only its RefSource text; a second BibUnstructured in the same
				// citation replaces the first one's text.
				StringBuilder bibUnstrucText = new StringBuilder();
				NodeList bibUnstructChildes = node.getChildNodes();
				for (int j = 0; j < bibUnstructChildes.getLength(); j++) {
					Node bibUnstructChildNode = bibUnstructChildes.item(j);
					if (bibUnstructChildNode.getNodeName().equals("ExternalRef")) {
						NodeList extRefChildes = bibUnstructChildNode.getChildNodes();
						for (int k = 0; k < extRefChildes.getLength(); k++) {
							Node extChild = extRefChildes.item(k);
							if (extChild.getNodeName().equals("RefSource")) {
								bibUnstrucText.append(extChild.getTextContent().trim());
							}
						}
					} else {
						bibUnstrucText.append(bibUnstructChildNode.getTextContent().trim());
					}

				}
				String str = bibUnstrucText.toString().trim();
				str = str.replaceAll("(\\r|\\n)", "");
				citation.setBibUnStructured(str);
			}
		}

		// Bibliography text is built from the structured fields only when no BibUnstructured text
		// was found. A failure there leaves the citation empty, and the check below then drops it.
		if (TextUtils.isEmpty(citation.getBibUnStructured())) {
			try {
				citation.setBibUnStructured(createBibUnstructure(citationChildList));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Citations whose text is null or only whitespace are dropped, so none of their DOI or COI
		// handles reach the bean.
		if (citation.getBibUnStructured() != null && citation.getBibUnStructured().trim().length() != 0) {
			p_referencesBean.addCitation(citation);
		}
	}

	/**
	 * Create artificial 'bibUnstructure' string if it does not found within Node If it does create string based on received values<br>
	 * From bib items. This way citation that might not have bibUnstructured text will be handled
	 * 
	 * @param citationChildList
	 *            citationNode
	 * @return created bibUnstructured string
	 */
	private String createBibUnstructure(NodeList citationChildList) {
		// Formats only the first child that is a BibArticle, BibIssue, BibChapter or BibBook:
		// earlier children hit the continue, and the break at the end of the loop body stops after
		// that one, so with no such child the result is "".
		String txt = "";

		boolean isBibArticle = false;
		boolean isBibIssue = false;
		boolean isBibChapter = false;
		boolean isBibBook = false;
		boolean hasEditorsNames;

		String authorsName;
		String editorsName;
		String etal;
		String eds;
		String year;
		String title;
		String journalOrBookTitle;
		String volumeId;
		String firstPage;
		String lastPage;
		String bibComments;
		String editionNumber;
		String publisherName;
		String publisherLocation;
		String institutionalAuthorName;

		int bibChildCount;

		int k;
		int size = citationChildList.getLength();

		for (int i = 0; i < size; i++) {
			Node node = citationChildList.item(i);
			if (node.getNodeName().equals("BibArticle")) {
				isBibArticle = true;
			} else if (node.getNodeName().equals("BibIssue")) {
				isBibIssue = true;
			} else if (node.getNodeName().equals("BibChapter")) {
				isBibChapter = true;
			} else if (node.getNodeName().equals("BibBook")) {
				isBibBook = true;
			}

			// Prepare default values

			hasEditorsNames = false;
			authorsName = "";
			editorsName = "";
			etal = "";
			eds = "";
			year = "";
			title = "";
			journalOrBookTitle = "";
			volumeId = "";
			firstPage = "";
			lastPage = "";
			bibComments = "";
			editionNumber = "";
			publisherName = "";
			publisherLocation = "";
			institutionalAuthorName = "";

			if (!isBibArticle && !isBibIssue && !isBibChapter && !isBibBook) {
				continue;
			}

			NodeList bibArticleList = node.getChildNodes();
			bibChildCount = bibArticleList.getLength();
			for (int j = 0; j < bibChildCount; j++) {
				Node bibArticleSubNode = bibArticleList.item(j);

				// Process author and editor names
				if (bibArticleSubNode.getNodeName().equals("BibAuthorName")
						|| bibArticleSubNode.getNodeName().equals("BibEditorName")) {

					// The flag stays true for the rest of this node, so any BibAuthorName that
					// follows a BibEditorName is appended to editorsName as well.
					if (bibArticleSubNode.getNodeName().equals("BibEditorName")) {
						hasEditorsNames = true;
					}

					String particle = "";
					String familyName = "";
					String initials = "";
					String suffix = "";

					// The parts are joined in the order particle, family name, initials, suffix;
					// for example "van", "Dijk" and "J" give "van Dijk J, ".
					NodeList authorChildes = bibArticleSubNode.getChildNodes();
					int authorsSubItemCount = authorChildes.getLength();
					for (k = 0; k < authorsSubItemCount; k++) {
						Node authorSubNode = authorChildes.item(k);
						if (authorSubNode.getNodeName().equals("Particle")) {
							particle = authorSubNode.getTextContent();
						} else if (authorSubNode.getNodeName().equals("FamilyName")) {
							familyName = authorSubNode.getTextContent();
						} else if (authorSubNode.getNodeName().equals("Initials")) {
							initials = authorSubNode.getTextContent();
						} else if (authorSubNode.getNodeName().equals("Suffix")) {
							suffix = authorSubNode.getTextContent();
						}
					}

					if (!TextUtils.isEmpty(particle)) {
						if (hasEditorsNames) {
							editorsName += particle + " ";
						} else {
							authorsName += particle + " ";
						}
					}

					if (!TextUtils.isEmpty(familyName)) {
						if (hasEditorsNames) {
							editorsName += familyName + " ";
						} else {
							authorsName += familyName + " ";
						}
					}

					if (!TextUtils.isEmpty(initials)) {
						if (hasEditorsNames) {
							editorsName += initials + " ";
						} else {
							authorsName += initials + " ";
						}
					}

					if (!TextUtils.isEmpty(suffix)) {
						if (hasEditorsNames) {
							editorsName += suffix + " ";
						} else {
							authorsName += suffix + " ";
						}
					}

					if (hasEditorsNames) {
						editorsName = editorsName.trim() + ", ";
					} else {
						// Each name is closed with ", ". For example, "Smith J" and "Doe A" give
						// "Smith J, Doe A, ", which the trim after the loop turns into "Smith J, Doe A,".
						authorsName = authorsName.trim() + ", ";
					}

				} else if (bibArticleSubNode.getNodeName().equals("Etal")) {
					etal = "et al.";
				} else if (bibArticleSubNode.getNodeName().equals("Eds")) {
					eds = "eds.";
				} else if (bibArticleSubNode.getNodeName().equals("Year")) {
					// The && pairs bind tighter than ||, so the title element depends on the type:
					// a BibIssue uses JournalTitle as its title, while a BibArticle files
					// JournalTitle as journalOrBookTitle.
					year = bibArticleSubNode.getTextContent();
				} else if (isBibArticle && bibArticleSubNode.getNodeName().equals("ArticleTitle")
						|| isBibChapter && bibArticleSubNode.getNodeName().equals("ChapterTitle")
						|| isBibIssue && bibArticleSubNode.getNodeName().equals("JournalTitle")
						|| isBibBook && bibArticleSubNode.getNodeName().equals("BookTitle")) {
					title = bibArticleSubNode.getTextContent();
				} else if (isBibArticle && bibArticleSubNode.getNodeName().equals("JournalTitle")
						|| isBibChapter && bibArticleSubNode.getNodeName().equals("BookTitle")) {
					journalOrBookTitle = bibArticleSubNode.getTextContent();
				} else if (bibArticleSubNode.getNodeName().equals("EditionNumber")) {
					editionNumber = bibArticleSubNode.getTextContent();
				} else if (bibArticleSubNode.getNodeName().equals("PublisherName")) {
					publisherName = bibArticleSubNode.getTextContent();
				} else if (bibArticleSubNode.getNodeName().equals("PublisherLocation")) {
					publisherLocation = bibArticleSubNode.getTextContent();
				} else if (bibArticleSubNode.getNodeName().equals("VolumeID")) {
					volumeId = bibArticleSubNode.getTextContent();
				} else if (bibArticleSubNode.getNodeName().equals("FirstPage")) {
					firstPage = bibArticleSubNode.getTextContent();
				} else if (bibArticleSubNode.getNodeName().equals("LastPage")) {
					lastPage = bibArticleSubNode.getTextContent();
				} else if (bibArticleSubNode.getNodeName().equals("BibComments")) {
					bibComments = bibArticleSubNode.getTextContent();
				} else if (bibArticleSubNode.getNodeName().equals("InstitutionalAuthorName")) {
					institutionalAuthorName = bibArticleSubNode.getTextContent();
				}
			}

			authorsName = authorsName.trim();
			// The trailing comma is kept when Etal is present; for example "Smith J, Doe A," with
			// et al. gives "Smith J, Doe A, et al. ".
			if (authorsName.endsWith(",") && TextUtils.isEmpty(etal)) {
				authorsName = authorsName.substring(0, authorsName.length() - 1);
			}

			if (!TextUtils.isEmpty(authorsName)) {
				txt = authorsName + " ";
			}

			editorsName = editorsName.trim();
			if (editorsName.endsWith(",")) {
				editorsName = editorsName.substring(0, editorsName.length() - 1);
			}

			// Editor names lead the entry only when there are no author names; otherwise they
			// appear after the title as "In: ...".
			if (TextUtils.isEmpty(authorsName) && !TextUtils.isEmpty(editorsName)) {
				txt = editorsName + " ";
			}

			if (!TextUtils.isEmpty(etal)) {
				txt += etal + " ";
			}

			// "(eds.)" follows the leading names when Eds is present and either no editor names
			// were seen or the editors are the leading names.
			if (!TextUtils.isEmpty(eds) && !hasEditorsNames) {
				txt += "(" + eds + ") ";
			} else if (hasEditorsNames && !TextUtils.isEmpty(eds) && TextUtils.isEmpty(authorsName)) {
				txt += "(" + eds + ") ";
			}

			if (!TextUtils.isEmpty(institutionalAuthorName)) {
				txt += institutionalAuthorName + " ";
			}

			if (!TextUtils.isEmpty(year)) {
				txt += "(" + year + ") ";
			}

			if (!TextUtils.isEmpty(title)) {
				title = title.trim();
				txt += title;
				// A title ending in "." or "?" gets only a space, so "Why?" stays "Why? " while
				// "Results" becomes "Results. ".
				if (title.endsWith(".") || title.endsWith("?")) {
					txt += " ";
				} else {
					txt += ". ";
				}
			}

			if (hasEditorsNames && !TextUtils.isEmpty(authorsName)) {
				txt += "In: " + editorsName + " ";
				if (!TextUtils.isEmpty(eds)) {
					txt += eds + " ";
				}
			}

			if (!TextUtils.isEmpty(journalOrBookTitle)) {
				journalOrBookTitle = journalOrBookTitle.trim();
				txt += journalOrBookTitle;
				if (journalOrBookTitle.endsWith(".") || journalOrBookTitle.endsWith("?")) {
					txt += " ";
				} else {
					txt += ". ";
				}
			}

			if (!TextUtils.isEmpty(editionNumber)) {
				txt += editionNumber + " ";
			}

			if (!TextUtils.isEmpty(publisherName)) {
				txt += publisherName + ", ";
			}

			if (!TextUtils.isEmpty(publisherLocation)) {
				txt += publisherLocation + ", ";
			}

			if (!TextUtils.isEmpty(volumeId)) {
				// Volume and pages combine as "12:3-9 "; without a volume the pages get a "pp "
				// prefix, as in "pp 3-9 ".
				txt += volumeId + ":";
			}

			if (!TextUtils.isEmpty(firstPage)) {
				if (TextUtils.isEmpty(volumeId)) {
					txt += "pp ";
				}
				txt += firstPage;
				if (!TextUtils.isEmpty(lastPage)) {
					txt += "-" + lastPage + " ";
				} else {
					txt += " ";
				}
			}

			if (!TextUtils.isEmpty(bibComments)) {
				txt += bibComments + " ";
			}

			// For example, an author "Smith J", Year 2001, ArticleTitle "Results", JournalTitle
			// "Nature", VolumeID 12 and pages 3 to 9 produce "Smith J (2001) Results. Nature.
			// 12:3-9".
			txt = txt.trim();

			if (txt.contains("\n")) {
				// Unlike parseCitation, which deletes line breaks, this replaces each "\n" with a
				// space.
				txt = txt.replace("\n", " ");
			}

			if (txt.endsWith(",")) {
				// A trailing comma left by the last publisher field becomes a period, so an entry
				// ending in "Berlin, " ends in "Berlin." after the trim.
				txt = txt.substring(0, txt.length() - 1) + ".";
			}

			break;
		}
		return txt;
	}

}
