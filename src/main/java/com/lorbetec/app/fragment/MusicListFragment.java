/*
 * Base fragment that loads a generic list with RxJava and shows it in a RecyclerView. A first
 * observable emits the cached list. The flatMap step then either calls the subclass's
 * createDataSource or wraps the cache in a DataResult. doOnNext writes successful results into the
 * activity's musicStore cache, and the main-thread observer shows the list or an empty-state
 * message. restoreConfig fills the flags that steer these branches, and loadData must run first
 * because it sets mainActivity, which most methods dereference.
 */
package com.lorbetec.app.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.lorbetec.app.MusicMainActivity;
import com.lorbetec.app.R;
import com.lorbetec.app.ypylibs.fragment.YPYFragment;
import com.lorbetec.app.ypylibs.model.DataResult;
import com.lorbetec.app.ypylibs.view.CircularProgressBar;
import com.lorbetec.app.ypylibs.view.YPYRecyclerView;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.AppConstants;
import unnamed.BaseItemAdapter;
import unnamed.FontUtils;
import unnamed.IoScheduler;
import unnamed.LogUtils;
import unnamed.MainThreadScheduler;
import unnamed.NetworkUtils;
import unnamed.TaskRunner;

/**
 * T is the item type, and removeItem and updateOrAddItem match items with equals.
 */
public abstract class MusicListFragment<T> extends YPYFragment implements AppConstants{
	protected MusicMainActivity mainActivity;

	@BindView(R.id.list_datas)
	YPYRecyclerView mRecyclerView;
	@BindView(R.id.progressBar1)
	CircularProgressBar mProgressBar;
	@BindView(R.id.layout_empty_state)
	View mLayoutEmptyStates;
	@BindView(R.id.tv_info)
	AppCompatTextView mTvInfoEmpty;
	@BindView(R.id.tv_sub_info)
	AppCompatTextView mTvSubInfoEmpty;
	@BindView(R.id.img_empty_states)
	AppCompatImageView mImgViewEmpty;
	@BindView(R.id.swiperefresh)
	SwipeRefreshLayout mRefreshLayout;
	/**
	 * The list handed to createAdapter in showList; addItem, removeItem and updateOrAddItem change
	 * it in place and then notify the adapter.
	 */
	ArrayList<T> items;
	BaseItemAdapter adapter;
	/**
	 * When true, showList builds an adapter even for an empty non-null list and never calls
	 * updateEmptyState.
	 */
	private boolean keepEmptyState;
	private boolean isTab;
	private boolean destroyed;
	/**
	 * Cache reads and writes also need categoryId > 0, so with the default -1 this flag has no
	 * effect.
	 */
	private boolean cacheEnabled;
	int columnWidth;
	/**
	 * When set, the cache is always read, createDataSource is never called, and items is neither
	 * cleared on replacement nor on destroy.
	 */
	private boolean retainData;
	/**
	 * When set, a failed result with no items is filled from the cache and shown as a list instead
	 * of an error message.
	 */
	private boolean fromCacheWhenNoData;
	/**
	 * When set, createDataSource is called even if the cache already holds data.
	 */
	private boolean forceRefresh;
	int categoryId = -1;
	private boolean refreshEnabled = true;

	public abstract BaseItemAdapter createAdapter(ArrayList<T> items);

	public abstract void initData();

	public abstract Observable<DataResult<T>> createDataSource();

	public void onListLoaded(ArrayList<T> data, int categoryId, boolean success) {

	}

	// Emits the cached list when allowed, otherwise an empty list.
	private Observable<ArrayList<T>> loadListObservable(boolean forceUpdate) {
		try {
			return Observable.create(emitter -> {
				ArrayList<T> data = null;
				try {
					// Example: cacheEnabled with categoryId -1 skips the cache, so an empty list
					// is emitted and the network source is used.
					if (retainData || (cacheEnabled && categoryId > 0 && !forceUpdate))
						data = getCachedList();
					// A miss becomes an empty list so that flatMap always receives a non-null
					// list.
					if (data == null)
						data = new ArrayList<>();
					emitter.onNext(data);
					emitter.onComplete();
				} catch (Exception e) {
					e.printStackTrace();
					emitter.onError(e);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private boolean isScrolling() {
		try {
			return mRecyclerView != null && mRecyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private void reload(boolean forceUpdate, boolean showProgress) {
		if (forceUpdate)
			mRecyclerView.setDataReady(false);
		if (showProgress) {
			mRecyclerView.setVisibility(View.GONE);
			setProgressVisible(true);
		}
		Observable<ArrayList<T>> initObservable = loadListObservable(forceUpdate);
		if (initObservable != null) {
			Disposable disposable = initObservable.flatMap(datas -> {
				int currentSize = datas != null ? datas.size() : 0;
				Observable<DataResult<T>> datasObservable = null;
				// The empty branch keeps the cache. The first load from onRefreshStarted passes
				// showProgress true, so an empty cache (size 0) still falls through to
				// createDataSource, while a non-empty cache is shown as is unless forceRefresh is
				// set.
				if (retainData || (datas != null && !forceUpdate && (!showProgress || currentSize != 0) && !forceRefresh)) {
				} else {
					datasObservable = createDataSource();
				}
				if (datasObservable == null) {
					int stringId;
					// The message is only used if this wrapped result is treated as a failure. It
					// reads lost internet when offline without retainData, and otherwise the
					// subclass's empty title.
					if(!NetworkUtils.isNetworkAvailable(mainActivity) && !retainData)
						stringId = R.string.info_lose_internet;
					else
						stringId = getEmptyTitleRes();
					// Status 1 with the cached items, so the later stages handle cache and network
					// results the same way.
					DataResult<T> dataResult = new DataResult<>(1, mainActivity.getString(stringId));
					dataResult.setItems(datas);
					datasObservable = Observable.just(dataResult);
				}
				return datasObservable.subscribeOn(MainThreadScheduler.get());
			}).doOnNext(result -> {
				if (result != null) {
					if (result.isSuccess()) {
						// Successful results are cached only for a real category, and only then is
						// onListLoaded called; it gets 0 as the category, not the field.
						if (cacheEnabled && categoryId > 0) {
							onListLoaded(result.getData(), 0, true);
							mainActivity.musicStore.putCachedList(categoryId, result.getData());
						}
					} else {
						LogUtils.log("DCM", "=======>error msg=" + result.getMessage());
						// A failed result with no items takes the cached list, and the observer
						// then shows that list.
						if (fromCacheWhenNoData) {
							ArrayList<T> data = result.getData();
							if (data == null || data.size() == 0)
								result.setItems(getCachedList());
						}
						onListLoaded(result.getData(), 0, false);
					}
				}
			}).subscribeOn(IoScheduler.get()).observeOn(MainThreadScheduler.get()).subscribeWith(new DisposableObserver<DataResult<T>>() {
				@Override
				public void onNext(DataResult<T> result) {
					try {
						setProgressVisible(false);
						if (mRefreshLayout != null)
							mRefreshLayout.setRefreshing(false);
						// The error is shown only when neither fromCacheWhenNoData nor retainData
						// is set; otherwise the result's data, possibly null, goes to showList.
						if (result != null && !result.isSuccess()) {
							if(!fromCacheWhenNoData && !retainData) {
								String message = result.getMessage();
								// The result's own message wins; without one, the text is server
								// error, or lost internet when offline.
								if (!TextUtils.isEmpty(message))
									showEmptyMessage(message);
								else {
									int stringId = R.string.info_server_error;
									if (!NetworkUtils.isNetworkAvailable(mainActivity))
										stringId = R.string.info_lose_internet;
									showEmptyMessageRes(stringId);
								}
								return;
							}
						}
						showList(result.getData());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(Throwable e) {
					try {
						setProgressVisible(false);
						if (mRefreshLayout != null)
							mRefreshLayout.setRefreshing(false);
						// After a stream error, whatever the cache holds is shown.
						showList(getCachedList());
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}

				@Override
				public void onComplete() {
				}
			});
			// The disposable is handed to the activity's taskRunner; when that is null, nothing
			// keeps it.
			TaskRunner taskRunner = mainActivity.taskRunner;
			if (taskRunner != null)
				taskRunner.add(disposable);
		}
	}

	private void showList(ArrayList<T> data) {
		// After onDestroy the views may be unbound, so results that arrive late are dropped.
		if (destroyed)
			return;
		// The adapter is detached before the old list is cleared, so the view does not read a list
		// that has just been emptied.
		mRecyclerView.setAdapter(null);
		if (!retainData && items != null) {
			items.clear();
			items = null;
		}
		items = data;
		int size = data != null ? data.size() : 0;
		// With empty data and keepEmptyState off, no adapter is set, but the adapter field still
		// holds the previous one, which showEmptyMessage checks.
		if (size > 0 || (keepEmptyState && items != null)) {
			mRecyclerView.setVisibility(View.VISIBLE);
			adapter = createAdapter(data);
			if (adapter != null) {
				mRecyclerView.setAdapter(adapter);
				onAdapterUpdated();
			}
		}
		if (!keepEmptyState) {
			updateEmptyState();
		}
	}

	void onAdapterUpdated() {
	}

	private void setProgressVisible(boolean state) {
		// Hiding the bar does not show the recycler again; showList does that.
		if (mProgressBar != null) {
			mProgressBar.setVisibility(state ? View.VISIBLE : View.GONE);
			if (state)
				mRecyclerView.setVisibility(View.GONE);
		}
	}

	private void showEmptyMessageRes(int stringId) {
		if (mainActivity != null)
			showEmptyMessage(mainActivity.getString(stringId));
	}

	private void showEmptyMessage(String message) {
		if (mLayoutEmptyStates != null) {
			mTvInfoEmpty.setText(message);
			// With no adapter built yet, the empty layout shows the message; otherwise the message
			// appears as a toast and the layout is hidden.
			if (adapter == null)
				mLayoutEmptyStates.setVisibility(View.VISIBLE);
			else{
				mLayoutEmptyStates.setVisibility(View.GONE);
				mainActivity.showToast(message);
			}
		}
	}

	/**
	 * When the list is not ready, the load flag is cleared and a full reload runs instead of an
	 * append.
	 */
	void addItem(T item) {
		try {
			if (mainActivity != null && adapter != null && items != null) {
				items.add(item);
				onVisible();
			} else {
				setLoadRequested(false);
				onRefreshStarted();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * No-op hook that updateOrAddItem calls before refreshing the matched position; subclasses
	 * override it to copy fields.
	 */
	void replaceItem(T newItem, T oldItem) {
	}

	public boolean removeItem(T item) {
		try {
			if (!destroyed && adapter != null && items != null && items.size() > 0) {
				// Only the first equal item is removed; onVisible then notifies the adapter and
				// updates the empty state.
				for (Iterator<T> iterator = items.iterator(); iterator.hasNext(); ) {
					if (iterator.next().equals(item)) {
						iterator.remove();
						onVisible();
						onAdapterUpdated();
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public ArrayList<T> getCachedList() {
		return getCachedListById(categoryId);
	}

	/**
	 * On a miss, musicStore is asked to load that category, and the read is retried; the result
	 * can still be null.
	 */
	public ArrayList<T> getCachedListById(int categoryId) {
		ArrayList<T> data = mainActivity.musicStore.getCachedList(categoryId);
		if (data == null) {
			mainActivity.musicStore.loadCachedList(mainActivity, categoryId);
			data = mainActivity.musicStore.getCachedList(categoryId);
		}
		return data;
	}

	public void refreshItemById(long id, boolean isFavorite) {
		if (mainActivity != null && items != null && items.size() > 0) {
			// updateItemById returns the changed position, or a negative value if nothing matched;
			// the refresh is posted to the UI thread.
			int position = mainActivity.musicStore.updateItemById((ArrayList) items, id, isFavorite);
			if (position >= 0)
				mainActivity.runOnUiThread(() -> refreshItemAt(position));
		}
	}

	/**
	 * Swipe-to-refresh handler. While the progress bar shows, a load is already running, so only
	 * the spinner is stopped; otherwise a forced reload runs without the progress bar.
	 */
	void refreshList() {
		if (mainActivity != null && mProgressBar != null) {
			if (mProgressBar.getVisibility() == View.VISIBLE) {
				if (mRefreshLayout != null)
					mRefreshLayout.setRefreshing(false);
			} else
				reload(true, false);
		}
	}

	void updateEmptyState() {
		if (mLayoutEmptyStates != null) {
			boolean hasItems = items != null && items.size() > 0;
			mLayoutEmptyStates.setVisibility(hasItems ? View.GONE : View.VISIBLE);
			if (!hasItems) {
				mTvInfoEmpty.setText(getEmptyTitleRes());
				// The subtitle is set only when the subclass supplies a non-zero resource.
				if (getEmptySubInfoRes() != 0)
					mTvSubInfoEmpty.setText(getEmptySubInfoRes());
			}
		}
	}

	@Override
	public boolean handleBack() {
		// Takes the back step while loading or while the list is moving.
		if (mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE)
			return true;
		if (isScrolling())
			return true;
		return super.handleBack();
	}

	@Override
	public void onDestroy() {
		// Set first, so showList ignores results that arrive after this point.
		destroyed = true;
		try {
			if (!retainData) {
				if (mRefreshLayout != null) {
					mRefreshLayout.setRefreshing(false);
					mRefreshLayout.setEnabled(false);
				}
				if (mRecyclerView != null)
					mRecyclerView.setAdapter(null);
				if (items != null) {
					items.clear();
					items = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onVisible() {
		super.onVisible();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			if (!keepEmptyState)
				updateEmptyState();
		}
	}

	@Override
	public void refreshItemAt(int position) {
		super.refreshItemAt(position);
		if (adapter != null)
			adapter.notifyItemChanged(position);
	}

	@Override
	public void restoreConfig(Bundle savedInstanceState) {
		super.restoreConfig(savedInstanceState);
		// With no configModel the defaults stay: categoryId -1, refresh enabled, and every other
		// flag false.
		if (configModel != null) {
			this.categoryId = configModel.getType();
			this.cacheEnabled = configModel.isAllowReadCache();
			isTab = configModel.isTab();
			refreshEnabled = configModel.isAllowRefresh();
			keepEmptyState = configModel.isShowWhenNoData();
			retainData = configModel.isOfflineData();
			fromCacheWhenNoData = configModel.isGetFromCacheWhenNoData();
			forceRefresh = configModel.isAlwaysUpdateWhenOnline();
		}
	}

	public int getLayoutRes() {
		return R.layout.fragment_recyclerview;
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getLayoutRes(), container, false);
	}

	@Override
	public void clearKeyword() {
		if (mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE)
			return;
		super.clearKeyword();
	}

	/**
	 * loadData calls this with false; subclasses pass true to style the index bar and its preview.
	 */
	void setupIndexBar(boolean visible) {
		if (visible) {
			mRecyclerView.setIndexTextSize(12);
			mRecyclerView.setIndexBarTextColor(R.color.section_text_color);
			mRecyclerView.setIndexBarColor(R.color.section_bg_color);
			mRecyclerView.setIndexBarCornerRadius(getResources().getDimensionPixelOffset(R.dimen.dialog_margin));
			mRecyclerView.setIndexbarWidth(60f);
			mRecyclerView.setStrokeIndexbarWidth(getResources().getDimensionPixelOffset(R.dimen.divider));
			mRecyclerView.setPreviewTextSize(60);
			mRecyclerView.setPreviewColor(R.color.section_highlight_color);
			mRecyclerView.setPreviewTextColor(R.color.section_text_highlight_color);
			mRecyclerView.setPreviewTransparentValue(0.6f);
			mRecyclerView.setTypeface(FontUtils.loadFont(mainActivity, R.font.appfont_regular));
			mRecyclerView.setIndexbarHighLateTextColor(R.color.section_highlight_color);
			mRecyclerView.setIndexBarHighLateTextVisibility(true);
		} else {
			mRecyclerView.setIndexBarVisibility(false);
			mRecyclerView.setPreviewVisibility(false);
		}
	}

	/**
	 * Uses two columns with dividers.
	 */
	void applyLayoutType(int type) {
		setupLayout(type, 2, true);
	}

	void setupLayout(final int type, final int spanCount, boolean hasDivider) {
		try {
			if (mRecyclerView != null) {
				Drawable verticalDivider = null;
				Drawable horizontalDivider = null;
				int margin = getResources().getDimensionPixelOffset(R.dimen.dialog_margin);
				int smallMargin = getResources().getDimensionPixelOffset(R.dimen.small_margin);
				// Example: screen 1080 px, margin 16 px, spanCount 2 gives (1080 - 16*3) / 2 = 516
				// px per column.
				columnWidth = (int) ((mainActivity.getScreenWidth() - margin * (1 + spanCount)) / (float) spanCount);
				// Types 2 and 4 are vertical lists (4 adds a divider), 5 is horizontal, and 1 and
				// 3 are grids with a large or small divider; any other type only gets padding.
				switch (type) {
					case 2:
					case 4:
						if (type == 4)
							horizontalDivider = mainActivity.loadDrawable(R.drawable.alpha_divider_small_verti);
						mainActivity.setUpListRecyclerView(mRecyclerView, horizontalDivider);
						break;
					case 5:
						mainActivity.setUpHorizontalRecyclerView(mRecyclerView, mainActivity.loadDrawable(R.drawable.alpha_divider_small_verti), null);
						break;
					case 1:
					case 3:
						try {
							if (hasDivider) {
								verticalDivider = type == 1 ? mainActivity.loadDrawable(R.drawable.alpha_divider_large_verti) : mainActivity.loadDrawable(R.drawable.alpha_divider_small_verti);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						mainActivity.setUpGridRecyclerView(mRecyclerView, spanCount, verticalDivider, null);
						GridLayoutManager gridLayoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
						if (gridLayoutManager != null) {
							gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
								// View types -1 and 1 take the full row
								@Override
								public int getSpanSize(int position) {
									// Reads the current adapter on each call, so the lookup still
									// works after showList swaps adapters; all other view types
									// take one cell.
									RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
									if (adapter != null) {
										switch (adapter.getItemViewType(position)) {
											case -1:
												return spanCount;
											case 1:
												return spanCount;
										}
									}
									return 1;
								}
							});
						}
						break;
				}
				// Every type except 2 gets the padding, including unknown types.
				if (type != 2)
					mRecyclerView.setPadding(smallMargin, margin, smallMargin, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefreshStarted() {
		super.onRefreshStarted();
		// isLoadRequested guards so this load runs once. addItem and updateOrAddItem clear it to
		// allow another load.
		if (mainActivity != null && !isLoadRequested()) {
			setLoadRequested(true);
			reload(false, true);
		}
	}

	@Override
	public void loadData() {
		// Must run before any other method that uses mainActivity.
		mainActivity = (MusicMainActivity) getActivity();
		if (mRefreshLayout != null) {
			mRefreshLayout.setOnRefreshListener(this::refreshList);
			mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
			mRefreshLayout.setEnabled(refreshEnabled);
		}
		setupIndexBar(false);
		mImgViewEmpty.setImageResource(getEmptyIconRes());
		initData();
		// Tab fragments load here only if isAllowLoadMore; otherwise the load waits for a later
		// onRefreshStarted.
		if (!isTab || isAllowLoadMore())
			onRefreshStarted();
	}

	public int getEmptySubInfoRes() {
		return 0;
	}

	public int getEmptyTitleRes() {
		return R.string.title_no_data;
	}

	int getEmptyIconRes() {
		return R.drawable.ic_empty_state;
	}

	public boolean updateOrAddItem(final T item, boolean addIfNoExist) {
		try {
			if (mainActivity != null) {
				if (adapter != null && items != null) {
					if (items.size() > 0) {
						for (T obj : items) {
							if (obj.equals(item)) {
								replaceItem(item, obj);
								// indexOf finds the first equal item, which is the one just
								// matched, because the loop also stops at the first match.
								refreshItemAt(items.indexOf(obj));
								return true;
							}
						}
					}
					// When the item is absent, it is appended only if addIfNoExist is set;
					// otherwise false is returned.
					if (addIfNoExist) {
						items.add(item);
						onVisible();
						updateEmptyState();
						return true;
					}
				} else if(addIfNoExist){
					setLoadRequested(false);
					onRefreshStarted();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
