/*
 * Coordinates shopping list data between a remote ShoppingListService, two local tables and the
 * LocalDb key store. Most operations share one shape: call the service with credentials read from
 * LocalDb, unwrap the response, treat a null or non-success reply as false, and only on success
 * change the local table through ShoppingListDatabase. Activating, renaming and deleting lists
 * also refresh LocalDb's active list name, id or item count, so other code reading LocalDb sees
 * the change. Batch delete and rename run one service call per list inside a Callable and fold the
 * outcomes into a single Boolean.
 */
package com.ixvito.mobile.android.feature.shoppinglist.model;

import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.db.rdb.ActiveShoppingListDatabase;
import com.ixvito.mobile.android.db.rdb.ShoppingListDatabase;
import com.ixvito.mobile.android.feature.shoppinglist.service.ShoppingListService;
import com.ixvito.mobile.android.feature.shoppinglist.service.activateshoppinglist.ActivateShoppingListResponse;
import com.ixvito.mobile.android.feature.shoppinglist.service.activateshoppinglist.ActivatedShoppingList;
import com.ixvito.mobile.android.feature.shoppinglist.service.addnewshoppinglist.AddToShoppingList1Response;
import com.ixvito.mobile.android.feature.shoppinglist.service.addnewshoppinglist.NewListResponse;
import com.ixvito.mobile.android.feature.shoppinglist.service.deleteshoppinglist.DeleteShoppingListResponse;
import com.ixvito.mobile.android.feature.shoppinglist.service.getallshoppinglists.GetAllShoppingListResponse;
import com.ixvito.mobile.android.feature.shoppinglist.service.getallshoppinglists.ShoppingList;
import com.ixvito.mobile.android.feature.shoppinglist.service.renameshoppinglist.RenameShoppingListResponse;
import com.ixvito.mobile.android.feature.shoppinglist.service.synchroniselist.ShoppingListItem;
import com.ixvito.mobile.android.handlers.engine.ConnectionHelper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Observer;
import rx.functions.Func1;

public class AllListsModel {
    private ActiveShoppingListDatabase mActiveShoppingListDatabase;
    private ShoppingListDatabase mShoppingListDatabase;
    private ShoppingListService mShoppingListService;

    /**
     * SQLite's NOCASE collation folds ASCII letters only, so items sort by text ignoring case for
     * plain Latin letters.
     */
    private static final String DEFAULT_ORDER_BY = ActiveShoppingListDatabase.FIELD.itemText.name() + " COLLATE NOCASE ASC";
    /**
     * Sorting the Status text ascending without case puts "Active" before "InActive", because 'a'
     * sorts before 'i'.
     */
    private static final String DEFAULT_SL_ORDER_BY = ShoppingListDatabase.FIELD.Status.name() + " COLLATE NOCASE ASC";

    public AllListsModel(ShoppingListDatabase shoppingListDatabase, ActiveShoppingListDatabase activeShoppingListDatabase, ShoppingListService shoppingListService) {
        this.mActiveShoppingListDatabase = activeShoppingListDatabase;
        this.mShoppingListDatabase = shoppingListDatabase;
        this.mShoppingListService = shoppingListService;
    }

    /**
     * Excludes items whose itemStatus is -1; the value is bound to the ? placeholder rather than
     * written into the SQL text.
     */
    public Observable<List<ShoppingListItem>> getShoppingListItemsFromDatabase() {
        return mActiveShoppingListDatabase.getShoppingListItems(true, ActiveShoppingListDatabase.FIELD.itemStatus + "!= ?", new String[]{"-1"}, null, null, DEFAULT_ORDER_BY, null);
    }

    public Observable<List<ShoppingList>> getShoppingListsFromDatabase() {
        return mShoppingListDatabase.getShoppingLists(true, null, null, null, null, DEFAULT_SL_ORDER_BY, null);
    }

    /**
     * Activates a list on the server, then stores the returned activation, reads the lists back
     * and copies the one marked active into LocalDb. A null response, a null activation or a false
     * update each end in a single false. Once the lists have been read back the result is true,
     * even if no row is marked active.
     */
    public Observable<Boolean> activateShoppingList(final ShoppingList listData) {
        // The user name is either the card number or the stored user name, chosen by getUserName;
        // the password and account id are read from LocalDb each time this is called.
        return mShoppingListService.getActivatedShoppingList(IxvitoConstants.GUID, "2.2.8", ConnectionHelper.osVersion, this.getUserName(), LocalDb.getPassword(), listData.listId, LocalDb.getCustomerAccountId())
            .map(new Func1<ActivateShoppingListResponse, ActivatedShoppingList>() {
                @Override
                public ActivatedShoppingList call(ActivateShoppingListResponse activateShoppingListResponse) {
                    return (activateShoppingListResponse != null) ? activateShoppingListResponse.getActivatedShoppingList() : null;
                }
            }).flatMap(new Func1<ActivatedShoppingList, Observable<Boolean>>() {
                @Override
                public Observable<Boolean> call(ActivatedShoppingList activatedShoppingList) {
                    return (activatedShoppingList != null) ? mShoppingListDatabase.updateShoppingListStatus(activatedShoppingList) : Observable.just(false);
                }
            }).flatMap(new Func1<Boolean, Observable<List<ShoppingList>>>() {
                @Override
                public Observable<List<ShoppingList>> call(Boolean aBoolean) {
                    // Emitting null rather than an empty list lets the next step tell a failed
                    // update apart from an empty table and turn it into false.
                    return aBoolean ? getShoppingListsFromDatabase() : Observable.<List<ShoppingList>>just(null);
                }
            }).flatMap(new Func1<List<ShoppingList>, Observable<Boolean>>() {
                @Override
                public Observable<Boolean> call(List<ShoppingList> shoppingLists) {
                    Observable<Boolean> observable;
                    if (shoppingLists != null) {
                        for (ShoppingList anActiveList : shoppingLists) {
                            // Every active row overwrites the same LocalDb keys, so if several
                            // rows are active, the last one in Status order is kept.
                            if ("active".equalsIgnoreCase(anActiveList.status)) {
                                LocalDb.setActiveShoppingList(anActiveList.description);
                                LocalDb.setActiveListId(anActiveList.listId);
                                LocalDb.setTotalItemsInList(anActiveList.totalItemsInList);
                            }
                        }
                        observable = Observable.just(true);
                    } else {
                        observable = Observable.just(false);
                    }
                    return observable;
                }
            });
    }

    /**
     * Emits the stored list only when the service reports success in any letter case and returns a
     * listId other than empty text, "NA" or "null"; in every other case it emits a single null.
     */
    public Observable<ShoppingList> addNewList(final String listName, Map<String, String> paramMap) {
        return mShoppingListService.addNewList(IxvitoConstants.GUID, "2.2.8", ConnectionHelper.osVersion, paramMap).map(new Func1<AddToShoppingList1Response, NewListResponse >() {
            @Override
            public NewListResponse call(AddToShoppingList1Response addToShoppingList1Response) {
                return addToShoppingList1Response != null ? addToShoppingList1Response.getNewList() : null;
            }
        }).flatMap(new Func1<NewListResponse, Observable<ShoppingList>>() {
            @Override
            public Observable<ShoppingList> call(NewListResponse newListResponse) {
                return (newListResponse != null && "success".equalsIgnoreCase(newListResponse.responseString)
                        && !"".equalsIgnoreCase(newListResponse.listId) && !"NA".equalsIgnoreCase(newListResponse.listId) && !"null".equalsIgnoreCase(newListResponse.listId)) ? insertNewListToDB(listName, newListResponse) : Observable.<ShoppingList>just(null);
            }
        });
    }

    private Observable<ShoppingList> insertNewListToDB(final String listName, final NewListResponse newListResponse) {
        // The local row takes the name the caller typed rather than one from the response, and
        // always starts as InActive with zero items.
        ShoppingList.Builder shoppingListBuilder = new ShoppingList.Builder().setListId(newListResponse.listId).setDescription(listName).setStatus("InActive").setTotalItemsInList(0);
        final ShoppingList shoppingList = shoppingListBuilder.build();
        // fromCallable delays the insert until someone subscribes; a result above 0 counts as
        // success, otherwise null is emitted.
        return Observable.fromCallable(new Callable<ShoppingList>() {
            @Override
            public ShoppingList call() throws Exception {
                return mShoppingListDatabase.insert(shoppingList) > 0 ? shoppingList : null;
            }
        });
    }

    /**
     * Deletes each list in turn. The result starts true and a false emission or an error
     * clears it.
     */
    public Observable<Boolean> deleteMultipleLists(final List<ShoppingList> shoppingLists) {
        return Observable.fromCallable(new Callable<Boolean>() {
            private boolean isServiceSuccess = true;
            @Override
            public Boolean call() throws Exception {
                // Every list is attempted even after a failure, because the loop never breaks; the
                // order follows the input list.
                for (final ShoppingList aList : shoppingLists) {
                    deleteList(aList.listId).subscribe(new Observer<Boolean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            isServiceSuccess = false;
                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                            // Only false is written into the flag, so a later true cannot undo an
                            // earlier failure: emissions true, false, true still give false.
                            if (!aBoolean) {
                                isServiceSuccess = aBoolean;
                            }
                        }
                    });
                }
                return isServiceSuccess;
            }
        });
    }

    /**
     * Deletes the list on the server and, only when the reply equals "success" ignoring case,
     * deletes it locally as well; a null or other reply gives false and leaves the local row in
     * place.
     */
    private Observable<Boolean> deleteList(final String listId) {
        return mShoppingListService.deleteShoppingList(IxvitoConstants.GUID, "2.2.8", ConnectionHelper.osVersion, this.getUserName(), LocalDb.getPassword(), listId, LocalDb.getCustomerAccountId())
            .map(new Func1<DeleteShoppingListResponse, String>() {
                @Override
                public String call(DeleteShoppingListResponse deleteShoppingListResponse) {
                    return deleteShoppingListResponse != null ? deleteShoppingListResponse.getDeleteResponse() : null;
                }
            }).flatMap(new Func1<String, Observable<Boolean>>() {
                @Override
                public Observable<Boolean> call(String responseString) {
                    return (responseString != null && "success".equalsIgnoreCase(responseString)) ? mShoppingListDatabase.deleteShoppingList(listId) : Observable.just(false);
                }
            });
    }


    /**
     * Renames every list whose editedName is set and differs from its description, using one
     * service call per list; any list with an editedName must have a non-null description.
     * Unchanged lists are skipped and do not affect the result, so an input with no edits yields
     * true.
     */
    public Observable<Boolean> renameAllLists(final List<ShoppingList> shoppingLists, final String bannerName) {
        return Observable.fromCallable(new Callable<Boolean>() {
            private boolean isServiceSuccess = true;
            @Override
            public Boolean call() throws Exception {
                for (final ShoppingList aList : shoppingLists) {
                    if (aList.editedName != null && !aList.description.equals(aList.editedName)) {
                        renameSingleList(aList, bannerName).subscribe(new Observer<Boolean>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                isServiceSuccess = false;
                            }

                            @Override
                            public void onNext(Boolean aBoolean) {
                                // When the renamed list is the active one, LocalDb's active name
                                // is updated to the new text; renaming an inactive list leaves
                                // LocalDb alone.
                                if (aBoolean && "active".equalsIgnoreCase(aList.status)) {
                                    LocalDb.setActiveShoppingList(aList.editedName);
                                } else if (!aBoolean) {
                                    isServiceSuccess = aBoolean;
                                }
                            }
                        });
                    }
                }
                return isServiceSuccess;
            }
        });
    }

    /**
     * Sends editedName and bannerName to the service and, on a success reply, writes editedName
     * into the local row with the same listId.
     */
    private Observable<Boolean> renameSingleList(final ShoppingList shoppingList, String bannerName){
        return mShoppingListService.renameShoppingList(IxvitoConstants.GUID, "2.2.8", ConnectionHelper.osVersion, this.getUserName(), LocalDb.getPassword(), shoppingList.listId, shoppingList.editedName, bannerName, LocalDb.getCustomerAccountId())
            .map(new Func1<RenameShoppingListResponse, String>() {
                @Override
                public String call(RenameShoppingListResponse renameShoppingListResponse) {
                    return (renameShoppingListResponse != null) ? renameShoppingListResponse.getResponseString() : null;
                }
            }).flatMap(new Func1<String, Observable<Boolean>>() {
                @Override
                public Observable<Boolean> call(String responseString) {
                    return (responseString != null && "success".equalsIgnoreCase(responseString)) ? mShoppingListDatabase.updateListName(shoppingList.editedName, shoppingList.listId) : Observable.just(false);
                }
            });
    }

    /**
     * Fetches all lists from the service, stores them through addShoppingList and then reads the
     * stored rows back with no ordering, unlike getShoppingListsFromDatabase. A null response or a
     * false store result ends the stream with IllegalStateException instead of emitting a list.
     */
    public Observable<List<ShoppingList>> getAllShoppingListsFromService() {
        return mShoppingListService.getAllShoppingLists(IxvitoConstants.GUID, "2.2.8", ConnectionHelper.osVersion, this.getUserName(), LocalDb.getPassword(), LocalDb.getCustomerAccountId()).map(new Func1<GetAllShoppingListResponse, List<ShoppingList>>() {
            @Override
            public List<ShoppingList> call(GetAllShoppingListResponse getAllShoppingListResponse) {
                return (getAllShoppingListResponse != null) ? getAllShoppingListResponse.getAllShoppingListDetails(): null;
            }
        }).flatMap(new Func1<List<ShoppingList>, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(List<ShoppingList> shoppingLists) {
                return (shoppingLists != null) ? mShoppingListDatabase.addShoppingList(shoppingLists) : Observable.just(false);
            }
        }).flatMap(new Func1<Boolean, Observable<List<ShoppingList>>>() {
            @Override
            public Observable<List<ShoppingList>> call(Boolean aBoolean) {
                return aBoolean ? mShoppingListDatabase.getShoppingLists(false, null, null, null, null, null, null) : Observable.<List<ShoppingList>>error(new IllegalStateException("Shopping lists could not be stored"));
            }
        });
    }

    /**
     * Uses the card number as the login name unless it is empty or is the text "NA" or "null" in
     * any case; in those cases it falls back to the stored user name.
     */
    private String getUserName() {
        return (!"".equalsIgnoreCase(LocalDb.getCardNumber()) && !"NA".equalsIgnoreCase(LocalDb.getCardNumber()) && !"null".equalsIgnoreCase(LocalDb.getCardNumber())) ? LocalDb.getCardNumber() : LocalDb.getUserName();
    }

}
