/*
 * Turns an XML response into a list of Message objects for SaxEngine. The element that starts each
 * new Message is chosen from SaxEngine.INSTANCE.currentURLId, and that element's attributes are
 * copied into the new Message. Text reaches the handler through characters, collects in nodeValue,
 * and is stored on the current Message as each leaf element ends. A few tags are written into
 * LocalDb instead, and promoList children go into nested Messages. Text inside Message elements is
 * gathered as an error, which endDocument either turns into a prescription notice or reports to
 * the registered listener after clearing the results.
 */
package com.ixvito.mobile.android.handlers;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.handlers.engine.Message;
import com.ixvito.mobile.android.handlers.engine.SaxEngine;
import com.ixvito.mobile.android.handlers.engine.SaxListener;
import com.ixvito.mobile.android.utils.Logger;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * It's a SAX parser class. It's used by SaxEngine class as a SAX handler class.
 * 
 * 
 */

public class BaseHandler extends DefaultHandler {

    /** the logging tag name */
	private static final String TAG = "SV_BaseHandler";

    // Output Container
    private List<Message> messageList = null;

    /**
     * Name of the most recently started element, reset to "" at every end tag, so the text of a
     * parent element is never stored.
     */
    private String tagName = "";
    
    /**
     * Key remembered from the last configurationCode element; the next configurationValue is
     * stored on the current Message under it.
     */
    private String configurationCodeKey;
    
	/**
	 * Last imageSize text seen; it is never reset, so it carries across promoList blocks and
	 * across parses.
	 */
	private String imageSize;
	
	private String key;
	
	/**
	 * Collects non-blank text found inside Message elements during one parse.
	 */
	private StringBuffer errorMsg;
	
	/**
	 * True from the start of a promoList element until its end tag.
	 */
	private boolean promolistTagStarted;
	
	/**
	 * Element name that opens a new Message; it keeps its last value when currentURLId matches no
	 * case below.
	 */
	private String filter = "";

    // -----------------------------------------------

	StringBuffer nodeValue;

    /**
     * The Message currently being filled; it stays null until the first filter element appears.
     */
    Message ads;

    /**
     * Created lazily on the first promo field, and attached only to the message current at that
     * moment. Later promoList blocks within the same message append to the same vector.
     */
    Vector<Message> plist = null;
    
    /**
     * Receives parsing errors from endDocument, so it must be registered before any parse that can
     * contain a Message element.
     */
    private SaxListener listener;

    // XmlParsing Handler Method

    @Override
    public final void startDocument() throws SAXException {
        // Per-parse state reset. filter and tagName carry over from earlier parses.
        messageList = new Vector<Message>();
        ads=null;
        plist = null;
        errorMsg=new StringBuffer();
        promolistTagStarted = false;
    }

    @Override
    public final void endDocument() throws SAXException {
        // Operations after Document parse complete..
        Logger.printLogI(TAG, "************SaxEndOFDoc*********");
        // The two prescription texts are matched by substring. In those cases the parsed messages
        // are kept and the listener is not called.
        String errMessage = null;
        if(errorMsg!= null && errorMsg.length()>0){
        	errMessage = errorMsg.toString();
        	
        	if(errMessage.contains("Would you like us to contact your prescriber for a new prescription")){
    			LocalDb.setPrescriptionNoRefillMsg("This prescription does not have any refills remaining. Would you " +
				"like us to contact your prescriber for a new prescription?");
        	}else if(errMessage.contains("Would you like us to contact your prescriber for additional refills")){
        		LocalDb.setPrescriptionNoRefillMsg("The Prescription does not have any refills remaining. Would you " +
				"like us to contact your prescriber for additional refills?");
        	}else{	
	        	// Any other error discards every parsed Message before the listener is told, so
	        	// getMessages then returns an empty list.
	        	messageList.clear();
	        	listener.parsingError(errorMsg.toString());
        	}
        }          
    }

    @Override
    public final void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        // A fresh buffer per element. characters appends only while nodeValue is non-null, so text
        // between an end tag and the next start tag is dropped.
        nodeValue = new StringBuffer();
        
        // Pick the element name that starts a new message for the current request
        switch (SaxEngine.INSTANCE.currentURLId) {
        	case R.string.url_edit_list:
        		filter = "ShoppingList";
        		break;
        	case R.string.url_rename_list:
        		filter = "shoppingListItems";
        		break;
        	case R.string.url_add_to_list:
        		filter = "Response";
        		break;
        	case R.string.url_delete_all_items:
        		filter = "ShoppingList";
        		break;
        	case R.string.url_deleteitem_from_list:
        		filter = "Response";
        		break;
        	case R.string.url_all_list_names:
        		filter = "ShoppingList";
        		break;
        	case R.string.url_all_ads:
        	case R.string.url_ad_details:
        		filter = "circularItems";
        		break;
        	case R.string.url_active_list_items:
        	case R.string.url_synchronize_list:
        		filter = "shoppingListItems";
        		break;
        	case R.string.url_upc_lookup:
        		filter = "upcLookup";
        		break;
        	case R.string.url_circulars_list:
        		filter = "data";
        		break;
        	case R.string.url_category_list:
        		filter = "Category";
        		break;
        	case R.string.url_store_locator:
        	case R.string.url_store_locator_adress:
        	case R.string.url_store_by_id:
        		filter = "storeList";
        		break;
        	case R.string.url_add_shoppinglisthistory_batch:
        		filter = "ShoppingList";
        		break;
        	case R.string.url_get_shoppinglist_history:
        		filter = "shoppingListItems";
        		break;
        	case R.string.url_update_shoppinglisthistory_batch:
        		filter = "Response";
        		break;
        	case R.string.url_add_to_card:
        		filter = "Output";
        		break;
        	case R.string.url_remove_from_card:
        		filter = "Output";
        		break;
        	case R.string.url_view_coupons:
        		filter = "CouponsOnCard";
        		break;
        	case R.string.url_coupons_on_card:
        		filter = "CouponsOnCard";
        		break;
        	case R.string.url_addcardto_account:
            case R.string.url_create_account:
            case R.string.url_modify_account:
            case R.string.url_retrieve_pwd:
            case R.string.url_validate_account:
        		filter = "Output";
        		break;
        	case R.string.default_banner_config:
        	case R.string.banner_config_internal:
        	case R.string.url_banner_details:
        		filter = "BannerConfiguration";
        		break;
        	case R.string.url_fuel_rewards:
        	case R.string.url_get_rewards_summary:
        		filter = "CustomerRewardsSummary";
        		break;
        	case R.string.url_preview_select_adtype:
        		filter = "currentCircularItems";
        		break;
        	case R.string.url_faq_modified_date:
        		filter = "Date";
        		break;
        	case R.string.url_getfaqs:
        		filter = "faq";
        		break;
        	case R.string.url_pharmacy_submit_order:
        		filter = "submitOrderStatus";
        		break;
        	case R.string.url_weeklyad_preview_checksum:
        		filter = "checksum";
        		break;
        	case R.string.url_pharmacy_refill_prescriptions:
        		filter = "ValidatePrescription";
        		break;
        }

        tagName=localName;
        
        // The flag is raised here and lowered only at the promoList end tag, so every leaf that
        // ends in between is routed to the promo branch.
        if (tagName.equalsIgnoreCase("promoList")) {
        	promolistTagStarted = true;
        }
        
        // Example: with filter "storeList", each storeList start tag creates one Message, and
        // later leaf elements such as name fill it until the next storeList starts.
        if (localName.equalsIgnoreCase(filter)) {
			ads = new Message();
			// Resets the promo vector so that promo entries never attach to an earlier Message.
			plist = null;

            // store the object in a container
			messageList.add(ads);

			// get the attributes
			int len = atts.getLength();
			for (int i = 0; i < len; i++) {
				// Get the attribute key
				key = atts.getLocalName(i);
				// Attributes are keyed by local name, so the attributes of the filter element
				// become fields of the new Message.
				ads.setValue(key, atts.getValue(key));
			}
        }
    }

    @Override
    public final void endElement(String namespaceURI, String localName, String qName) {

        // Ending an Error element returns before anything is stored or reset.
        if(localName.equalsIgnoreCase("Error")) return;
        
        // Only leaf text is stored. In <store><name>X</name></store>, the end of name stores
        // name=X; tagName is then "", so the end of store matches nothing.
        if (tagName.equalsIgnoreCase("sourceLatitude")) {
			// These three tags are parsed as numbers, so their text must be numeric, and they are
			// written to LocalDb rather than to a Message.
			LocalDb.seatchByAddsLat = Double.parseDouble(nodeValue.toString());
		} else if (tagName.equalsIgnoreCase("sourceLongitude")) {
			LocalDb.seatchByAddsLng = Double.parseDouble(nodeValue.toString());
		} else if (tagName.equalsIgnoreCase("totalNumberOfRecords")) {
			LocalDb.totalNoOfRecords = Integer.parseInt(nodeValue.toString());
		} else if (SaxEngine.INSTANCE.currentURLId == R.string.url_synchronize_list && tagName.equalsIgnoreCase("listId")) {
			LocalDb.setActiveListId(nodeValue.toString());
		} else if (tagName.equalsIgnoreCase("configurationCode")) {
			configurationCodeKey = nodeValue.toString();
		} else if (tagName.equalsIgnoreCase("configurationValue")) {
			if (null != ads 
					&& null!= nodeValue 
				&& nodeValue.toString().trim().length() > 0) {
				// Example: configurationCode "A" followed by configurationValue "B" sets A=B on
				// the current Message. A blank value is skipped.
				ads.setValue(configurationCodeKey, nodeValue.toString());
			}
		} else {
			// Any end tag inside an open promoList creates the vector, and the single promo
			// Message, on first use, so each promoList element yields one Message in plist.
			if (promolistTagStarted) {
				if (null == plist) {
					plist = new Vector<Message>();
					if (null != ads) {
						ads.setValue("promoList", plist);
					}
				}
				if (null == promolist) {
					promolist = new Message();
					plist.add(promolist);
				}

				// imageUrl is keyed with the preceding imageSize. For example, imageSize "S"
				// followed by imageUrl "U" stores imageUrl-S=U.
				if (tagName.equalsIgnoreCase("imageSize")) {
						if (null != nodeValue) {
							imageSize = nodeValue.toString();
						}
						if (null != promolist && null != nodeValue && nodeValue.toString().trim().length() > 0) {
							promolist.setValue(tagName, nodeValue.toString());
						}
				} else if (tagName.equalsIgnoreCase("imageUrl")) {
					if (null != promolist && null != nodeValue && nodeValue.toString().trim().length() > 0) {
						promolist.setValue(tagName + "-" + imageSize, nodeValue
								.toString());
					}
				} else if (tagName.equalsIgnoreCase("webPageUrl")) {
					if (null != promolist && null != nodeValue && nodeValue.toString().trim().length() > 0) {
						promolist.setValue(tagName, nodeValue.toString());
					}
				} else if (tagName.equalsIgnoreCase("status")) {
					if (null != promolist && null != nodeValue	&& nodeValue.toString().trim().length() > 0) {
						promolist.setValue(tagName, nodeValue.toString());
					}
				} else if (tagName.equalsIgnoreCase("startDate")) {
					if (null != promolist && null != nodeValue && nodeValue.toString().trim().length() > 0) {
						promolist.setValue(tagName, nodeValue.toString());
					}
				} else if (tagName.equalsIgnoreCase("endDate")) {
					if (null != promolist && null != nodeValue && nodeValue.toString().trim().length() > 0) {
						promolist.setValue(tagName, nodeValue.toString());
					}
				} else if (tagName.equalsIgnoreCase("description")) {
					if (null != promolist && null != nodeValue && nodeValue.toString().trim().length() > 0) {
						promolist.setValue(tagName, nodeValue.toString());
					}
				}
			} else if (localName.equals(tagName) && (null!= ads) 
					&& null!=nodeValue && nodeValue.toString().trim().length() > 0) {
				// Plain leaf text goes onto the current Message; blank text is skipped.
				ads.setValue(tagName, nodeValue.toString());
			}
		}
		
		// Closing promoList lets the next promoList start a new promo Message in the same vector.
		if (localName.equalsIgnoreCase("promoList")) {
			promolistTagStarted = false;
			promolist = null;
		}
		
        // Clearing both makes the text and name of this element unusable by the parent's end tag.
        nodeValue=null;
        tagName="";
    }

    public void characters(char[] ch, int start, int length) {
        String val = new String(ch, start, length);

        // Text inside a Message element goes to errorMsg instead of nodeValue, and whitespace-only
        // chunks are skipped, so that element stores no value of its own.
        if (tagName.equalsIgnoreCase("Message")) { // Could be an Error Message
            if (val.trim().length() != 0)
                errorMsg.append(val);
        } else if(null!=nodeValue){                      // Normal data
            nodeValue.append(val);
        }
    }

    
    /**
     * It's method that returns list of new messages or empty list otherwise.
     * 
     * @param messageList result list which is filled in by current parsing
     * operation.
     */
    public void getMessages(Vector<Message> messageList) {
        // Clears the caller's vector, then adds the parsed Message references to it. This requires
        // a parse to have started, since messageList is null until startDocument.
        messageList.clear();
        Iterator<Message> itr = this.messageList.iterator();
        while (itr.hasNext()) {
            messageList.add(itr.next());
        }
    }

    
    /**
     * It's a method that initialize pointer to outer listener that will be
     * notified in case of parsing's results.
     * 
     * @param listenerObject - instance of {@link SaxListener}.
     */
    public void registerListener(SaxListener listenerObject) {
        // Stores the listener that endDocument notifies; a later call replaces it.
        listener = listenerObject;
    }
    
    /**
     * The promo Message inside the open promoList block; it is created on the first end tag there
     * and cleared when promoList ends.
     */
    private Message promolist = null;

}
