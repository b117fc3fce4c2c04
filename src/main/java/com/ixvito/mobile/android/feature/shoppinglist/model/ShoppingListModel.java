/*
 * Connects the shopping-list screens to local storage and the remote shopping-list service,
 * returning RxJava 1 Observables. Fetching lists runs service response, then save to the list
 * store, then a read back from it. Syncing reads every local item, splits the items by pending
 * status into delete, add and update XML fragments, and posts them. It then merges duplicate names
 * in the server's reply, saves the result and reads back the items not marked deleted. Adding an
 * item whose text already exists bumps its quantity instead of inserting a copy. Credentials come
 * from LocalDb each time a request is built.
 */
package com.ixvito.mobile.android.feature.shoppinglist.model;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.util.Log;

import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.businessobjects.AutoCompleteDatabase;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.db.rdb.ActiveShoppingListDatabase;
import com.ixvito.mobile.android.db.rdb.ActiveShoppingListDatabase.FIELD;
import com.ixvito.mobile.android.db.rdb.ShoppingListDatabase;
import com.ixvito.mobile.android.feature.coupons.service.Coupon;
import com.ixvito.mobile.android.feature.shoppinglist.service.ShoppingListService;
import com.ixvito.mobile.android.feature.shoppinglist.service.getallshoppinglists.GetAllShoppingListResponse;
import com.ixvito.mobile.android.feature.shoppinglist.service.getallshoppinglists.ShoppingList;
import com.ixvito.mobile.android.feature.shoppinglist.service.synchroniselist.ShoppingListItem;
import com.ixvito.mobile.android.feature.shoppinglist.service.synchroniselist.SynchronizeListResponse;
import com.ixvito.mobile.android.feature.shoppinglist.service.upcshopping.UpcItem;
import com.ixvito.mobile.android.feature.shoppinglist.service.upcshopping.UpcLookUpResponse;
import com.ixvito.mobile.android.handlers.engine.ConnectionHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ShoppingListModel {

	private static final String TAG = "ShoppingListModel";
	
	/**
	 * Collaborators set once in the constructor. The active store holds the current list's items
	 * with their pending status; the list store holds list summaries and the active list's item
	 * count.
	 */
	private ShoppingListService mShoppingListService;
	private ShoppingListDatabase mShoppingListDatabase;
	private ActiveShoppingListDatabase mActiveShoppingListDatabase;
	private AutoCompleteDatabase mAutoCompleteDatabase;

	/**
	 * Resolves to "displayOrder COLLATE NOCASE ASC", because name() on an enum constant is the
	 * constant's own name.
	 */
	private static final String DEFAULT_ORDER_BY = FIELD.displayOrder.name()
			+ " COLLATE NOCASE ASC";

	public ShoppingListModel(ShoppingListDatabase newShoppingListDatabase,
			ActiveShoppingListDatabase newActiveShoppingListDatabase,
			ShoppingListService shoppingListService,
			AutoCompleteDatabase autoCompleteDatabase) {
		this.mShoppingListDatabase = newShoppingListDatabase;
		this.mActiveShoppingListDatabase = newActiveShoppingListDatabase;
		this.mShoppingListService = shoppingListService;
		this.mAutoCompleteDatabase = autoCompleteDatabase;
	}

	/**
	 * Chain: response to its list, then saved with addShoppingList, then all stored lists read
	 * back. A null response becomes a null list, which turns into false and finally into an
	 * emitted null rather than an error.
	 */
	public Observable<List<ShoppingList>> getAllShoppingListsFromService() {

		// The card number is sent as the user name unless it is "", "NA" or "null" in any case;
		// only then does the stored user name go out. getRequestParameters applies the same rule.
		String userName ="";
		if(!"".equalsIgnoreCase(LocalDb.getCardNumber()) && !"NA".equalsIgnoreCase(LocalDb.getCardNumber()) && !"null".equalsIgnoreCase(LocalDb.getCardNumber())){
			userName = LocalDb.getCardNumber();
		}else{
			userName =LocalDb.getUserName(); 
		}
		
		
		return mShoppingListService
				.getAllShoppingLists(IxvitoConstants.GUID, "2.2.8",
						ConnectionHelper.osVersion, userName,
						LocalDb.getPassword(),LocalDb.getCustomerAccountId())
				.map(new Func1<GetAllShoppingListResponse, List<ShoppingList>>() {

					@Override
					public List<ShoppingList> call(
							GetAllShoppingListResponse getAllShoppingListResponse) {
						return getAllShoppingListResponse != null ? getAllShoppingListResponse
								.getAllShoppingListDetails() : null;
					}
				}).flatMap(new Func1<List<ShoppingList>, Observable<Boolean>>() {

					@Override
					public Observable<Boolean> call(
							List<ShoppingList> shoppingLists) {
						return shoppingLists != null ? mShoppingListDatabase
								.addShoppingList(shoppingLists) : Observable
								.just(false);
					}
				})
				.flatMap(new Func1<Boolean, Observable<? extends List<ShoppingList>>>() {

					@Override
					public Observable<? extends List<ShoppingList>> call(
							Boolean aBoolean) {
						// Reads back from the database instead of returning the service list, so
						// the subscriber gets rows as they were stored.
						return aBoolean ? 
							mShoppingListDatabase.getShoppingLists(false,
								null, null, null, null, null, null)
								: Observable.<List<ShoppingList>>just(null);
					}
				});
	}

	/**
	 * Skips rows whose status is "-1", which are deletions still waiting for the next sync. The
	 * sync methods still see them through getAllItemsFromDatabase.
	 */
	public Observable<List<ShoppingListItem>> getShoppingListItemsFromDatabase() {

		return this.mActiveShoppingListDatabase.getShoppingListItems(true, FIELD.itemStatus
				+ "!= ?", new String[] {"-1"}, null, null, DEFAULT_ORDER_BY, null);
	}

	public Observable<List<ShoppingListItem>> getAllItemsFromDatabase() {

		return this.mActiveShoppingListDatabase.getShoppingListItems(true, null,
				null, null, null, DEFAULT_ORDER_BY, null);
	}

	/**
	 * The query runs when this method is called, not when the result is subscribed to. The boolean
	 * is fixed at that moment.
	 */
	public Observable<Boolean> checkDeleteItem() {

		Cursor deleteCursor = this.mActiveShoppingListDatabase.getRow(
				FIELD.deleteItem.name(), new String[] { "true" });
		boolean hasDeleteItem = deleteCursor.getCount() > 0;
		deleteCursor.close();
		if (hasDeleteItem) {
			return Observable.just(true);
		} else {
			return Observable.just(false);
		}
	}
	
	/**
	 * Any row still marked added ("+1"), updated ("+1U") or deleted ("-1") means local changes
	 * have not reached the server. All three cursors are counted before any is closed, and the
	 * answer is fixed at call time.
	 */
	public Observable<Boolean> checkToCallSynchService() {
		Cursor delCursor = this.mActiveShoppingListDatabase.getRow(
				FIELD.itemStatus.name(), new String[] { "-1" });
		Cursor uCursor = this.mActiveShoppingListDatabase.getRow(
				FIELD.itemStatus.name(), new String[] { "+1U" });
		Cursor aCursor = this.mActiveShoppingListDatabase.getRow(
				FIELD.itemStatus.name(), new String[] { "+1" });
		
		boolean hasChanges = (delCursor.getCount() > 0) || (uCursor.getCount() > 0)
				|| (aCursor.getCount() > 0);
		delCursor.close();
		uCursor.close();
		aCursor.close();
		if (hasChanges) {
			return Observable.just(true);
		} else {
			return Observable.just(false);
		}
	}
	
	public Observable<Boolean> addCouponToShoppingList(Coupon coupon) {

		// Matches on the coupon's display name with getRow, whereas
		// addSingleItemToActiveShoppingList uses the case-insensitive getRowNoCase.
		Cursor cursor = this.mActiveShoppingListDatabase.getRow(
				FIELD.itemText.name(), new String[] { coupon.displayName });
		if (cursor != null && cursor.getCount() > 0) {
			String quantString = cursor.getString(cursor
					.getColumnIndex(FIELD.quantity.name()));
			// A missing, "null" or empty quantity counts as 1 before the increment. So a stored ""
			// becomes "2", and "3" becomes "4".
			int quant = 1;
			if (quantString != null && !"null".equalsIgnoreCase(quantString)
					&& !"".equalsIgnoreCase(quantString)) {
				quant = Integer.parseInt(quantString);
			}
			quant++;
			// isAdded is false only while the row's status is "+1", that is, an insert not yet
			// synced; updateQuantity receives that flag with the new quantity.
			boolean isAdded = "+1".equalsIgnoreCase(cursor.getString(cursor
					.getColumnIndex(FIELD.itemStatus.name()))) ? false : true;

			String _id = cursor.getString(cursor
					.getColumnIndex(FIELD._id.name()));
			String quantity = String.valueOf(quant);
			cursor.close();
			return this.mActiveShoppingListDatabase.updateQuantity(_id,
					quantity, isAdded);
		} else {
			if (cursor != null) {
				cursor.close();
			}
			return this.mActiveShoppingListDatabase.addCouponToShoppingList(coupon)
					.flatMap(new Func1<Boolean, Observable<Boolean>>() {

						@Override
						public Observable<Boolean> call(Boolean aBoolean) {
							// On a successful insert, the active list's item count is raised only
							// for a logged-in user. Otherwise success is reported as true without
							// touching the count.
							return aBoolean ? LocalDb.isLoggedIn() ?
									mShoppingListDatabase
											.incrementActiveShoppingListItemsCount()
									: Observable.just(true)
									: Observable.just(false);
						}
					});

		}
	}

	public Observable<Boolean> addSingleItemToActiveShoppingList(
			ShoppingListItem newShoppingListItem) {

		// Case-insensitive match, so adding "milk" when "Milk" exists raises Milk's quantity
		// instead of creating a second row.
		Cursor cursor = this.mActiveShoppingListDatabase.getRowNoCase(
				FIELD.itemText.name(),
				new String[] { newShoppingListItem.itemText });
		if (cursor != null && cursor.getCount() > 0) {
			String quantString = cursor.getString(cursor
					.getColumnIndex(FIELD.quantity.name()));
			int quant = 1;
			if (quantString != null && !"null".equalsIgnoreCase(quantString)
					&& !"".equalsIgnoreCase(quantString)) {
				quant = Integer.parseInt(quantString);
			}
			quant++;
			boolean isAdded = "+1".equalsIgnoreCase(cursor.getString(cursor
					.getColumnIndex(FIELD.itemStatus.name()))) ? false : true;

			String _id = cursor.getString(cursor
					.getColumnIndex(FIELD._id.name()));
			String quantity = String.valueOf(quant);
			cursor.close();
			return this.mActiveShoppingListDatabase.updateQuantity(_id,
					quantity, isAdded);

		} else {
			if (cursor != null) {
				cursor.close();
			}

			// Unlike the coupon path, the insert runs immediately at call time, and its row id
			// decides the result. A row id above 0 counts as success; then the count is bumped if
			// logged in, otherwise true is emitted. A failed insert yields false.
			return mActiveShoppingListDatabase
					.insert(newShoppingListItem, false) > 0 ? LocalDb
					.isLoggedIn() ? incrementActiveShoppingListCount()
					: Observable.just(true)
					: Observable.just(false);
		}
	}

	/**
	 * Hands the whole list to the store; no quantity merging by text happens here.
	 */
	public Observable<Boolean> addMultipleItemsToActiveShoppingList(
			List<ShoppingListItem> slist) {
		return this.mActiveShoppingListDatabase.addShoppingListItems(slist);
	}

	public Observable<Boolean> updatePurchaseFlag(String itemId,
			String purchaseFlag, boolean isPurchased) {
		return this.mActiveShoppingListDatabase.updatePurchaseFlag(itemId,
				purchaseFlag, isPurchased);
	}

	public Observable<Boolean> updateItemStatusToDelete(String rowId) {
		return this.mActiveShoppingListDatabase
				.updateItemStatusToDeleteWeeklyAd(rowId);
	}

	public Observable<Boolean> setAllItemsStatusToDelete() {
		return this.mActiveShoppingListDatabase.updateAllItemStatusToDelete();
	}

	public Observable<Boolean> updateSelectedItemStatusToDelete() {
		return this.mActiveShoppingListDatabase
				.updateSelectedItemStatusToDelete();
	}

	public Observable<Boolean> updateSingleItemStatusToDelete(
			ShoppingListItem shoppingListItem) {
		return this.mActiveShoppingListDatabase
				.updateSingleItemStatusToDelete(shoppingListItem);
	}

	public Observable<Boolean> updateDeleteItem(String itemId, String status) {
		return this.mActiveShoppingListDatabase.updateDeleteItem(itemId, status);
	}

	public Observable<Boolean> updateAllDeleteItemToFalse() {
		return this.mActiveShoppingListDatabase.updateAllDeleteItemToFalse();
	}

	public Observable<Boolean> updateDisplayOrder(String id, String value,
			boolean status) {
		return this.mActiveShoppingListDatabase.updateDisplayOrder(id,
				value, status);
	}

	/**
	 * The count lives in the list store, not in the active item store.
	 */
	public Observable<Boolean> updateActiveListCount(String noOfItems) {
		return this.mShoppingListDatabase.updateActiveListCount(noOfItems);
	}

	public Observable<Boolean> incrementActiveShoppingListCount() {
		return this.mShoppingListDatabase
				.incrementActiveShoppingListItemsCount();
	}

	public Observable<Boolean> decrementActiveShoppingListCount() {
		return this.mShoppingListDatabase
				.decrementActiveShoppingListItemsCount();
	}

	/**
	 * Sends every local item, including those marked "-1", since getRequestParameters needs the
	 * deletions. A null service response ends as an emitted null. A response without items becomes
	 * an empty list, which is still saved and followed by a read back.
	 */
	public Observable<List<ShoppingListItem>> synchroniseShoppingList() {

		return getAllItemsFromDatabase()
				.map(new Func1<List<ShoppingListItem>, Map<String, String>>() {

					@Override
					public Map<String, String> call(
							List<ShoppingListItem> shoppingListItems) {
						
						return getRequestParameters(shoppingListItems);
					}

				})
				.flatMap(
						new Func1<Map<String, String>, Observable<SynchronizeListResponse>>() {

							@Override
							public Observable<SynchronizeListResponse> call(
									Map<String, String> values) {
								
								return mShoppingListService
										.synchroniseShoppingList(IxvitoConstants.GUID, "2.2.8",
												ConnectionHelper.osVersion,
												values);
							}
						})
				.flatMap(
						new Func1<SynchronizeListResponse, Observable<? extends List<ShoppingListItem>>>() {

							@Override
							public Observable<? extends List<ShoppingListItem>> call(
									final SynchronizeListResponse synchronizeListResponse) {

								// fromCallable defers unpacking the response until subscription.
								return Observable
										.fromCallable(new Callable<List<ShoppingListItem>>() {

											@Override
											public List<ShoppingListItem> call()
													throws Exception {
												
												return synchronizeListResponse != null ? 
														
														synchronizeListResponse.getShoppingListItems() == null ? 
																new ArrayList<ShoppingListItem>() 
																: synchronizeListResponse.getShoppingListItems()
														: null;
											}
											
										});
							}
						})
							.map(new Func1<List<ShoppingListItem>, List<ShoppingListItem>>() {

										@Override
										public List<ShoppingListItem> call(
												List<ShoppingListItem> shoppingListItems) {
											// Duplicate names in the server's list are merged
											// before they are saved locally.
											return removeDuplicates(shoppingListItems);
										}

									}).flatMap(new Func1<List<ShoppingListItem>, Observable<Boolean>>() {

										@Override
										public Observable<Boolean> call(
												List<ShoppingListItem> shoppingListItems) {

											return shoppingListItems != null ? mActiveShoppingListDatabase
													.addShoppingListItems(shoppingListItems):
														Observable.just(false);

										}
									})
									.flatMap(new Func1<Boolean, Observable<List<ShoppingListItem>>>() {

										@Override
										public Observable<List<ShoppingListItem>> call(
												Boolean aBoolean) {
											// Reads back only the items not marked deleted,
											// matching what getShoppingListItemsFromDatabase
											// shows.
											return aBoolean ? getShoppingListItemsFromDatabase():
												Observable.<List<ShoppingListItem>>just(null);
										}
									});
									
						
	}

	// Merges items with the same text: the first keeps the larger quantity plus one
	// and is marked updated, the other is marked deleted.
	private List<ShoppingListItem> removeDuplicates(
			List<ShoppingListItem> shoppingListItems) {
		// Pairs are compared by i and k with k > i, so each item is the first of a pair with every
		// later one. Example: "Milk" qty 2, "milk" qty 5, "MILK" qty 1. The first pair leaves item
		// one at "6" and marks item two "-1". The pair of items one and three then gives "7" and
		// marks item three "-1".
		for (int i = 0; shoppingListItems != null && i < shoppingListItems.size(); i++) {
			
			for(int k=i+1;k<shoppingListItems.size();k++){
				ShoppingListItem item1= shoppingListItems.get(i);
				ShoppingListItem item2=shoppingListItems.get(k);
				// Items already marked "-1" are never merged, so a row deleted earlier in the loop
				// is not counted twice.
				if(item1.itemText.equalsIgnoreCase(item2.itemText) && !item1.itemStatus.equalsIgnoreCase("-1") && !item2.itemStatus.equalsIgnoreCase("-1")){
					int quant1 = parseQuantity(item1.quantity);
					int quant2 = parseQuantity(item2.quantity);
					item1.quantity = quant1>quant2?String.valueOf(quant1+1):String.valueOf(quant2+1);
					item1.itemStatus = "+1U";
					item2.itemStatus = "-1";
					Log.e("ShoppingListModel", "duplicate----" +item1.itemText);
					Log.e("ShoppingListModel", "max quant---" +item1.quantity);
				}
			}
			
		}
		return shoppingListItems;
	}

	// A missing, empty or "null" quantity counts as 1, as in addCouponToShoppingList.
	private int parseQuantity(String quantity) {
		return quantity != null && !"null".equalsIgnoreCase(quantity)
				&& !"".equalsIgnoreCase(quantity) ? Integer.parseInt(quantity) : 1;
	}

	@NonNull
	private Map<String, String> getRequestParameters(
			final List<ShoppingListItem> shoppingListItems) {
		// LinkedHashMap keeps the keys in the order they are put.
		Map<String, String> values = new LinkedHashMap<>();

		if ("".equalsIgnoreCase(LocalDb.getCardNumber()) || "NA".equalsIgnoreCase(LocalDb.getCardNumber()) || "null".equalsIgnoreCase(LocalDb.getCardNumber())) {
			values.put("username", LocalDb.getUserName());
		}else{
			values.put("username", LocalDb.getCardNumber());
		}
		values.put("password", LocalDb.getPassword());
		values.put("banner", LocalDb.getBannerId());
		values.put("customerAccountId", LocalDb.getCustomerAccountId());

		List<ShoppingListItem> addItems = new ArrayList<ShoppingListItem>();
		List<ShoppingListItem> deleteItems = new ArrayList<ShoppingListItem>();
		List<ShoppingListItem> updateItems = new ArrayList<ShoppingListItem>();

		// Item status: "+1" added, "-1" deleted, "+1U" updated
		for (ShoppingListItem shoppingListItem : shoppingListItems) {
			if ("+1".equalsIgnoreCase(shoppingListItem.itemStatus)) {
				addItems.add(shoppingListItem);
			} else if ("-1".equalsIgnoreCase(shoppingListItem.itemStatus)) {
				deleteItems.add(shoppingListItem);
			} else if ("+1U".equalsIgnoreCase(shoppingListItem.itemStatus)) {
				updateItems.add(shoppingListItem);
			}
		}

		values.put("deleteListOfItems", generateDeleteItemXML(deleteItems));
		values.put("addListOfItems", generateAddItemXML(addItems));
		values.put("updateListOfItems", generateUpdateItemXML(updateItems));
		values.put("listId", LocalDb.getActiveListId());
		values.put("listName", LocalDb.getActiveShoppingList());
		// Always sent as "false".
		values.put("sortPurchased", "false");
		return values;
	}

	/**
	 * With no items the result is "<ShoppingList></ShoppingList>". Each item is filled into the
	 * template by position: the slot tagged modifieddate carries the item's expirationDate.
	 */
	private String generateAddItemXML(final List<ShoppingListItem> addItems) {
		
		String xml = "<ShoppingList>";
		String itemXml = "<Item><availableOnlineProdCode>%1$s</availableOnlineProdCode><description>%2$s</description><modifieddate>%3$s</modifieddate><itemListingId>%4$s</itemListingId><itemName>%5$s</itemName><quantity>%6$s</quantity><salePrice>%7$s</salePrice><startDate>%8$s</startDate><purchaseFlag>%9$s</purchaseFlag><displayOrder>%10$s</displayOrder><upcCode>%11$s</upcCode>"
				+ "<scanner>%12$s</scanner><imgUrl>%13$s</imgUrl></Item>";
		for (ShoppingListItem addItem : addItems) {

			String availableOnlineProdCode = addItem.productCode;
			String description = addItem.description;
			String expirationDate = addItem.expirationDate;
			String itemListingId = addItem.attributeId;
			String itemName = addItem.itemText;
			String quantity = addItem.quantity;
			String salePrice = addItem.salePrice;
			String startDate = addItem.startDate;

			// If the field is null, String.valueOf yields the text "null", which isValidString
			// rejects, so the flag falls back to "false"; scanner below works the same way.
			String purchasedFlag = String.valueOf(addItem.purchaseFlag);
			String displayOrder = addItem.displayOrder;

			String upc = addItem.productUpc;
			String scannerflag = String.valueOf(addItem.scanner);
			
			String imgUrl = addItem.imgUrl;
			
			// Values that are null, "null" or "NA" become empty text, while an empty string passes
			// through unchanged. Display order falls back to "0" and the two flags to "false".
			availableOnlineProdCode = isValidString(availableOnlineProdCode) ? availableOnlineProdCode
					: "";
			description = isValidString(description) ? description : "";
			expirationDate = isValidString(expirationDate) ? expirationDate
					: "";
			itemListingId = isValidString(itemListingId) ? itemListingId : "";
			itemName = isValidString(itemName) ? itemName : "";
			quantity = isValidString(quantity) ? quantity : "";
			salePrice = isValidString(salePrice) ? salePrice : "";
			startDate = isValidString(startDate) ? startDate : "";
			purchasedFlag = isValidString(purchasedFlag) ? purchasedFlag : "false";
			displayOrder = isValidString(displayOrder) ? displayOrder : "0";
			scannerflag = isValidString(scannerflag) ? scannerflag : "false";
			upc = isValidString(upc) ? upc : "";
			imgUrl = isValidString(imgUrl) ? imgUrl : "";
			
			// Only the item name and description are URL-encoded; the other fields enter the XML
			// as they are. If encoding throws, the values remain unencoded.
			try {
				itemName = URLEncoder.encode(itemName, "UTF-8");
				description = URLEncoder.encode(description, "UTF-8");
				
			} catch (UnsupportedEncodingException e) {
				
				e.printStackTrace();
			}
			
			xml = xml
					+ String.format(itemXml, availableOnlineProdCode,
							description, expirationDate, itemListingId,
							itemName, quantity, salePrice, startDate,
							purchasedFlag, displayOrder,upc,scannerflag,imgUrl
							);
		}

		return xml + "</ShoppingList>";

	}

	/**
	 * Sends only line numbers. An item without a valid listLineNumber adds nothing, so an empty
	 * list gives "<deleteListOfItems></deleteListOfItems>".
	 */
	private String generateDeleteItemXML(final List<ShoppingListItem> deleteItems) {
		StringBuilder xml =new StringBuilder();
		xml.append("<deleteListOfItems>");
		for (ShoppingListItem deleteItem : deleteItems) {

			xml.append(isValidString(deleteItem.listLineNumber)?"<listLineNumber>"+deleteItem.listLineNumber+"</listLineNumber>":"");
			
		}
		
		return xml.append("</deleteListOfItems>").toString();
	}

	/**
	 * Unlike the add template, this one carries the server's line number and the create date. The
	 * collected items are inserted as a format argument, so a "%" inside item text is not read as
	 * a format code.
	 */
	private String generateUpdateItemXML(final List<ShoppingListItem> updateItems) {
		StringBuilder xmlUpdated =new StringBuilder() ;
		
		String xmlFormat = "<Item><availableOnlineProdCode>%1$s</availableOnlineProdCode><description>%2$s</description><expirationDate>%3$s</expirationDate><itemListingId>%4$s</itemListingId><itemName>%5$s</itemName><quantity>%6$s</quantity><salePrice>%7$s</salePrice><startDate>%8$s</startDate>"
				+ "<itemLineNumber>%9$s</itemLineNumber>"
				+ "<displayOrder>%10$s</displayOrder><purchaseFlag>%11$s</purchaseFlag>"
				+ "<upcCode>%12$s</upcCode><itemCreateDate>%13$s</itemCreateDate><imgUrl>%14$s</imgUrl></Item>";
		String xml = "<ShoppingList>%1$s</ShoppingList>";
			
		if(updateItems.size()>0){
			for(ShoppingListItem updateItem:updateItems){
				String availableOnlineProdCode = updateItem.productCode;
				String description = updateItem.description;
				String expirationDate = updateItem.expirationDate;
				String itemListingId = updateItem.attributeId;
				String itemName = updateItem.itemText;
				String quantity = updateItem.quantity;
				String salePrice = updateItem.salePrice;
				String startDate = updateItem.startDate;
				String displayOrder = updateItem.displayOrder;
				
				String purchaseFlag = String.valueOf(updateItem.purchaseFlag);
				String upc = updateItem.productUpc;
				String imgUrl = updateItem.imgUrl;
				String itemCreateDate = updateItem.itemCreateDate;
				String itemLineNumber = updateItem.listLineNumber;
				
				availableOnlineProdCode = isValidString(availableOnlineProdCode) ? availableOnlineProdCode: "";
				description = isValidString(description) ? description : "";
				expirationDate = isValidString(expirationDate) ? expirationDate : "";
				itemListingId = isValidString(itemListingId) ? itemListingId : "";
				itemName = isValidString(itemName) ? itemName : "";
				quantity = isValidString(quantity) ? quantity : "";
				salePrice = isValidString(salePrice) ? salePrice : "";
				startDate = isValidString(startDate) ? startDate : "";
				purchaseFlag = isValidString(purchaseFlag) ? purchaseFlag : "false";
				// Only a display order of exactly "0" is changed, to "20". Any other value,
				// including null, passes through as it is.
				displayOrder = 	"0".equalsIgnoreCase(displayOrder) ? String.valueOf((Integer.parseInt(displayOrder)  + 20)): displayOrder;
				
				imgUrl = isValidString(imgUrl) ? imgUrl : "";
				upc = isValidString(upc) ? upc : "";
				itemCreateDate = isValidString(itemCreateDate) ? itemCreateDate : "";
				itemLineNumber = isValidString(itemLineNumber) ? itemLineNumber : "";
				try {
					itemName = URLEncoder.encode(itemName, "UTF-8");
					description = URLEncoder.encode(description, "UTF-8");
					
				} catch (UnsupportedEncodingException e) {
					
					e.printStackTrace();
				}
				xmlUpdated.append(String.format(xmlFormat, availableOnlineProdCode,
										description, expirationDate, itemListingId,
										itemName, quantity, salePrice, startDate,itemLineNumber, 
										displayOrder, purchaseFlag,upc,itemCreateDate,imgUrl));
				
			}
			xml = String.format(xml, xmlUpdated.toString());
		}else{
			xml = String.format(xml, "");
		}
		return xml;
	}

	/**
	 * Rejects null and the texts "null" and "NA" in any case. An empty string counts as valid,
	 * unlike in parseQuantity.
	 */
	private boolean isValidString(String string) {
		return string != null && !"null".equalsIgnoreCase(string)
				&& !"NA".equalsIgnoreCase(string);
	}

	public Observable<ShoppingListItem> getUpcItemFromDB(String upc) {
		// The lookup runs on a new thread and delivers on the main thread. The map passes each
		// item through unchanged.
		return this.mAutoCompleteDatabase.getUpcItem(upc)
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread()).map(new Func1<ShoppingListItem, ShoppingListItem>() {

					@Override
					public ShoppingListItem call(ShoppingListItem shoppingListItem) {
						return shoppingListItem;
					}
				});
	}

	/**
	 * The lookup sends the stored user name, never the card number, together with the banner name;
	 * the path names the banner and the selected store. A null response maps to a null item.
	 */
	public Observable<UpcItem> getUpcItemFromService(String upc) {
		// The literal "false" fills one positional argument of getItemFromUPC between the UPC and
		// the user name.
		return this.mShoppingListService
				.getItemFromUPC(IxvitoConstants.GUID, "2.2.8", ConnectionHelper.osVersion,
						IxvitoConstants.BANNER_ID, LocalDb.getStoreId(), upc, "false", LocalDb.getUserName(),
						LocalDb.getbannerName())
						.subscribeOn(Schedulers.newThread())
						.observeOn(AndroidSchedulers.mainThread())
						.map(new Func1<UpcLookUpResponse, UpcItem>() {

							@Override
							public UpcItem call(
									UpcLookUpResponse upcLookUpResponse) {
								return upcLookUpResponse != null? upcLookUpResponse.getUpcItem(): null;
							}
						});
	}

	/**
	 * Delegates to the autocomplete store, which runs the given queries and emits the matching
	 * texts.
	 */
	public Observable<ArrayList<String>> getSearchResults(String[] queries) {
		return mAutoCompleteDatabase.executeQuery(queries);
	}

	public void setPreviousQueryParam() {
		mAutoCompleteDatabase.setPreviousQueryParam();
	}
	
	/**
	 * Stores the service's UPC result together with the scanned barcode in the autocomplete
	 * store's product table.
	 */
	public void addProductToDB(UpcItem upcItem,String barcode){
	mAutoCompleteDatabase.updateProductTable(upcItem, barcode);
	}
	
	
}
