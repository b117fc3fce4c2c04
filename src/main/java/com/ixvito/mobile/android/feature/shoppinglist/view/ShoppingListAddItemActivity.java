/*
 * An activity that serves as the view for ShoppingListAddItemPresenter. onCreate injects the
 * presenter, binds the views, attaches itself and calls onFirstLoad; from then on the presenter
 * drives the screen through the ShoppingListAddItemView callbacks. Input flows the other way: each
 * text change, the Done key, the add button and a tapped suggestion are all handed to the
 * presenter. initProductList must run before setListViewAdapter, because the adapter is only
 * created there.
 */
package com.ixvito.mobile.android.feature.shoppinglist.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.feature.shoppinglist.di.DaggerShoppingListComponent;
import com.ixvito.mobile.android.feature.shoppinglist.presenter.ShoppingListAddItemPresenter;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * Add-item screen of the shopping list. Typing three or more characters searches the
 * autocomplete database; a suggestion, or the typed text itself, is added to the active list.
 * The screen then closes with RESULT_ITEM_ADDED, which the list screens answer by reloading.
 */
public class ShoppingListAddItemActivity extends Activity implements ShoppingListAddItemView {

  /**
   * Result code the callers compare with (ShoppingListItemsFragment.onActivityResult).
   */
  public static final int RESULT_ITEM_ADDED = 2;

  /**
   * Filled by the component in onCreate and null before that, so no callback may reach it earlier.
   */
  @Inject
  ShoppingListAddItemPresenter mPresenter;

  @BindView(R.id.edttxtSearchBar)
  EditText mAddItemEditText;

  @BindView(R.id.lvShoppingSearchList)
  RecyclerView mProductsList;

  @BindView(R.id.llProgress)
  LinearLayout mProgressLayout;

  @BindView(R.id.txtvwNoItems)
  TextView mNoItemsText;

  /**
   * Null until initProductList runs; setListViewAdapter relies on that call having come first.
   */
  private ProductsAdapter mProductsAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Injection comes first because the presenter is used at the end of onCreate; the cast
    // requires the application object to be a LocalDb.
    DaggerShoppingListComponent.builder()
        .appComponent(((LocalDb) getApplication()).getAppComponent())
        .build().inject(this);
    setContentView(R.layout.activity_shopping_list_add_item);
    // Runs after setContentView so the @BindView fields can be found in the inflated layout; they
    // are null before this.
    ButterKnife.bind(this);

    // Up finishes without setResult, so the caller receives RESULT_CANCELED instead of
    // RESULT_ITEM_ADDED and does not reload.
    findViewById(R.id.up_action).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    findViewById(R.id.btnAddItem).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        addTypedItem();
      }
    });

    // Attaching before onFirstLoad gives the presenter a view to call back into during that first
    // load.
    mPresenter.attachView(this);
    mPresenter.onFirstLoad();
  }

  @Override
  public void initAddItem() {
    mAddItemEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Fires on every edit, deletions included, passing both a String copy and the live
        // CharSequence.
        mPresenter.onTextChanged(s.toString(), s);
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    // Done on the keyboard adds the text as typed.
    mAddItemEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Accepts the IME Done action or a hardware Enter; only ACTION_DOWN counts, so an Enter
        // press, which also sends ACTION_UP, adds the item once. The event can be null, hence the
        // null check.
        if (actionId == EditorInfo.IME_ACTION_DONE
            || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN)) {
          addTypedItem();
          // Returning true consumes the action so the keyboard does not handle it as well.
          return true;
        }
        return false;
      }
    });
  }

  @Override
  public void initProductList() {
    mProductsList.setLayoutManager(new LinearLayoutManager(this));
    mProductsAdapter = new ProductsAdapter();
    mProductsList.setAdapter(mProductsAdapter);
  }

  /**
   * Blank text adds nothing.
   */
  private void addTypedItem() {
    // Trimming turns "  milk " into "milk", and text of only spaces becomes empty.
    String item = mAddItemEditText.getText().toString().trim();
    if (item.length() > 0) {
      mPresenter.addItemToShoppingList(item);
    }
  }

  @Override
  public void showNoItemsMessage() {
    mNoItemsText.setVisibility(View.VISIBLE);
  }

  @Override
  public void hideNoItemsMessage() {
    mNoItemsText.setVisibility(View.GONE);
  }

  @Override
  public void showProductList() {
    mProductsList.setVisibility(View.VISIBLE);
  }

  @Override
  public void hideProductList() {
    mProductsList.setVisibility(View.GONE);
  }

  @Override
  public void showProgressLayout() {
    mProgressLayout.setVisibility(View.VISIBLE);
  }

  @Override
  public void hideProgressLayout() {
    mProgressLayout.setVisibility(View.GONE);
  }

  @Override
  public void setListViewAdapter(ArrayList<String> productListingList) {
    // The adapter keeps this list as given rather than copying it.
    mProductsAdapter.setProducts(productListingList);
  }

  @Override
  public void closeSearchScreen() {
    // The keyboard is hidden through the text field's window token before the window closes.
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      imm.hideSoftInputFromWindow(mAddItemEditText.getWindowToken(), 0);
    }
    // The result is set before finish so the caller receives it in onActivityResult.
    setResult(RESULT_ITEM_ADDED);
    finish();
  }

  /**
   * One row per suggestion; a tap adds that suggestion to the list.
   */
  class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.ViewHolder> {

    /**
     * Starts empty, so getItemCount is 0 until the presenter supplies suggestions.
     */
    private ArrayList<String> mProducts = new ArrayList<>();

    void setProducts(ArrayList<String> products) {
      mProducts = products;
      notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View row = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.product_suggestion_adapter_layout, parent, false);
      return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
      // Each bind sets a new listener on the row, so a recycled row adds the product it currently
      // shows, not the one it showed before.
      final String product = mProducts.get(position);
      holder.productText.setText(product);
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          mPresenter.addItemToShoppingList(product);
        }
      });
    }

    @Override
    public int getItemCount() {
      return mProducts.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
      final TextView productText;

      ViewHolder(View row) {
        super(row);
        productText = (TextView) row.findViewById(R.id.textView01);
      }
    }
  }
}
