/*
 * Shows the mail of one folder as a scrolling list for an account whose address and password
 * arrive in the fragment arguments, and lets the hosting activity drive deletion, flagging and
 * filtering. onCreateView reads the arguments, and only when both credentials are non-blank does
 * initView wire swipe refresh, scroll-to-end loading, item clicks and two LiveData observers on a
 * MailListViewModel, then request the first page. Later refresh, load-more and filter requests all
 * go through getMailListFromFolder with a MailRequest carrying the folder type and the current
 * mFilter. The loading observer keeps obtainDataBeing in step, and refresh and load-more check it
 * first. Selected mail uids collect in selectMail until deleteList, markBatch or backActionMode
 * clears them.
 */
package com.meltano.eamp.mail;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltano.eamp.mail.adapter.MailListAdapter;
import com.meltano.eamp.mail.bean.LoadingBean;
import com.meltano.eamp.mail.bean.MailRequest;
import com.meltano.eamp.mail.bean.MailResponse;
import com.meltano.eamp.mail.data.Injection;
import com.meltano.eamp.mail.data.local.entity.MailReceiver;
import com.meltano.eamp.mail.data.remote.RemoteDataSource;
import com.meltano.eamp.mail.utils.MailUtils;
import com.meltano.eamp.mail.viewmodle.MailListViewModel;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 邮件列表fragment
 */
public class NewMailListFragment extends Fragment {

	/**
	 * Folder key from the "type" argument; sent with every request, given to the adapter, and
	 * compared against the drafts folder name in onResume and onActivityResult.
	 */
	private String folderType;
	private String userEmailAddress;
	private String emailPassWord;

	private RecyclerView recyclerView;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private SmoothProgressBar smoothProgressBar;
	private LinearLayoutManager linearLayoutManager;
	private MailListAdapter mailAdapter;
	private MailListViewModel mailListViewModle;

	/**
	 * Uids of the mails picked in delete mode; handed to the adapter after each change so rows can
	 * show their selection.
	 */
	private HashSet<Long> selectMail = new HashSet<Long>();
	/**
	 * Rows behind click positions; the adapter starts with this empty list and the list observer
	 * replaces it with each new result.
	 */
	private List<MailReceiver> dataList = new ArrayList<>();
	/**
	 * True while the view model reports a load in progress; only the loading observer sets it, and
	 * it is checked before refresh and load-more requests so fetches do not overlap.
	 */
	private boolean obtainDataBeing = false;
	private RelativeLayout noDataView;
	private TextView noDataText;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mail_fragment_foler_list, container, false);
		//得到fragment显示的数据
		Bundle bundle = getArguments();
		folderType = bundle.getString("type");
		userEmailAddress = bundle.getString("userEmailAddress");
		emailPassWord = bundle.getString("emailPassWord");
		// Without both credentials the list is never set up: a toast is shown and the host
		// activity finishes, though the inflated view is still returned.
		if (!MailUtils.isBlank(userEmailAddress) && !MailUtils.isBlank(emailPassWord)) {
			initView(view);
		} else {
			Toast.makeText(getActivity(), "未获取到邮件账号信息！", Toast.LENGTH_SHORT).show();
			getActivity().finish();
		}

		return view;
	}

	/**
	 * 初始化页面
	 */
	private void initView(View view) {
		noDataView = view.findViewById(R.id.no_data_rl);
		noDataText = view.findViewById(R.id.textview_no_data);
		smoothProgressBar = (SmoothProgressBar) view.findViewById(R.id.mail_smooth_bar);
		smoothProgressBar.setIndeterminateDrawable(new SmoothProgressDrawable.Builder(getContext())
				.colors(getResources().getIntArray(R.array.email_head_color))
				.interpolator(new DecelerateInterpolator())
				.sectionsCount(4)                  // the number of sections in the progress
				.separatorLength(8)                // the length between each color, in pixel
				.strokeWidth(8f)
				.speed(2f)                         // the progress speed, in pixel per frame
				.progressiveStartSpeed(2f)         // the progressive start speed, in pixel per frame
				.progressiveStopSpeed(3.4f)        // the progressive stop speed, in pixel per frame
				.reversed(false)                   // whether the progress animation is reversed
				.mirrorMode(false)                 // whether the progress animation is mirrored
				.progressiveStart(true)            // whether the progressive start must be activated

				.build());
		mSwipeRefreshLayout = view.findViewById(R.id.mail_reciver_pull_push_layout);
		// The same color array tints the progress bar, the refresh spinner and the adapter rows.
		mSwipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.email_head_color));

		recyclerView = view.findViewById(R.id.recycle_view);
		linearLayoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(linearLayoutManager);
		//设置adapter显示邮件
		mailAdapter = new MailListAdapter(dataList, folderType);
		mailAdapter.setColors(getResources().getIntArray(R.array.email_head_color));

		recyclerView.setAdapter(mailAdapter);

		//下拉刷新数据
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull during a running load sends nothing; the spinner is turned off when the
				// loading observer next reports.
				if (!obtainDataBeing)
					pullToRefresh();
			}
		});

		//监听显示更多数据
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
				int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();

				int visibleItemCount = linearLayoutManager.getChildCount();
				int totalItemCount = linearLayoutManager.getItemCount();
				recyclerView.getScrollState();
				//判断当前滑动到最后一个item，然后上划显示更多
				if (visibleItemCount > 0 && lastVisibleItemPosition >= totalItemCount - 1 && dy > 5) {
					if (!obtainDataBeing) {
						uploadMoreData();
					}
				}
			}

		});
		//点击显示邮件
		mailAdapter.setOnItemClickListener(new MailListAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				MailReceiver mailReceiver = dataList.get(position);
				long mailId = mailReceiver.getMail_uiid();
				// In the delete mode of a hosting SystemMailActivity a tap toggles the mail's uid
				// in selectMail and redraws only that row; otherwise the detail screen opens.
				if (getActivity() instanceof SystemMailActivity && ((SystemMailActivity) getActivity()).getDeleteMode()) {
					if (selectMail.contains(mailReceiver.getMail_uiid())) {
						selectMail.remove(mailId);
					} else {
						selectMail.add(mailId);
					}
					mailAdapter.setSelectMail(selectMail);
					mailAdapter.notifyItemChanged(position);
				} else {
					jump2EmailDetial(mailReceiver);
				}
			}
		});
		//长按进入编辑模式
		mailAdapter.setOnItemLongClickListener(new MailListAdapter.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(View view, int position) {
				((SystemMailActivity) getActivity()).entryEditMode();
				return false;
			}
		});

		//定义viewmodel对应的数据源，myfactory通过参数可以生成对应的参数
		MailListViewModel.Factory myfactory = new MailListViewModel.Factory(userEmailAddress, emailPassWord,
				Injection.getMailDataRepository());
		//创建mailListViewModle
		mailListViewModle =
				ViewModelProviders.of(this, myfactory).get(MailListViewModel.class);
		//订阅数据的变化
		mailListViewModle.getMailListLiveData().
				observe(this, new Observer<List<MailReceiver>>() {
					@Override
					public void onChanged(@Nullable List<MailReceiver> mailReceivers) {
						Log.d("", "FLAGLV_===========--------------" + folderType + "---------------------" + mailReceivers.size());
						// An empty list goes to the adapter like any other, with the no-data view
						// shown over the empty rows.
						if (mailReceivers.size() == 0) {
							noDataText.setText("该目录下暂无邮件");
						}
						// Keeping dataList equal to the adapter's list makes click positions index
						// the rows actually shown.
						dataList = mailReceivers;
						mSwipeRefreshLayout.setRefreshing(false);
						noDataView.setVisibility(mailReceivers.size() == 0 ? View.VISIBLE : View.GONE);
						mailAdapter.setListData4Folder(dataList, folderType);
						mailAdapter.notifyDataSetChanged();
					}
				});

		//订阅数据的出错和加载情况
		mailListViewModle.getIsLoadingMailList().
				observe(this, new Observer<LoadingBean>() {
					@Override
					public void onChanged(@Nullable LoadingBean loadingBean) {
						Log.d("", "FLAGLV_----" + folderType + "----isLoading=" + loadingBean.isLoading() + "  size=" + (dataList == null ? 0 : dataList.size()));
						// Every report stops the swipe spinner; the top bar shows while loading
						// and hides when a load ends.
						obtainDataBeing = loadingBean.isLoading();
						mSwipeRefreshLayout.setRefreshing(false);
						//当加载结束的时候，做错误记录处理
						if (!obtainDataBeing) {
							smoothProgressBar.setVisibility(View.GONE);
							smoothProgressBar.progressiveStop();
							//操作失败的情况,参数错误了，需要返回重新加载
							if (loadingBean.getMailResponse().getCode() == MailResponse.MAIL_ACCESS_FAIL) {
								noDataView.setVisibility(View.VISIBLE);
								noDataText.setText("连接邮箱服务器失败,用户名或密码错误");
								//连接失败启动登陸界面
								Intent intent = new Intent();
								intent.setClassName(getContext(), "eamp.cc.com.eamp.ui.activity.email.EampMailLoginActivity");
								startActivity(intent);
								Toast.makeText(getActivity(), "连接邮箱服务器失败,用户名或密码错误", Toast.LENGTH_SHORT).show();
								if (getActivity() != null) {
									getActivity().finish();
								}
								return;
							}
							// Any other end of a load, successful or not, shows the response
							// description as a toast.
							Toast.makeText(getActivity(), loadingBean.getMailResponse().getDesc(), Toast.LENGTH_SHORT).show();
						} else {
							smoothProgressBar.setVisibility(View.VISIBLE);
							smoothProgressBar.progressiveStart();

						}
					}
				});
		// Every request carries the current mFilter.
		mailListViewModle.getMailListFromFolder(new MailRequest(MailRequest.TYPE_INIT, folderType, mFilter));

		Log.d("", "FLAGLV_-------folderType=" + folderType);
		RemoteDataSource.getInstance().asynceServiceMail4Delete(userEmailAddress,emailPassWord,folderType);
		
	}

	@Override
	public void onResume() {
		// Returning to the drafts folder refreshes it, so edits made on another screen show up,
		// unless a load is running.
		super.onResume();
		//从草稿箱返回，刷新数据
		if ("草稿箱".equals(folderType)) {
			if (!obtainDataBeing) {
				pullToRefresh();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		//从草稿箱返回，刷新数据
		if ("草稿箱".equals(folderType)) {
			// Same drafts refresh as in onResume, run when a started activity returns a result.
			if (!obtainDataBeing) {
				pullToRefresh();
			}
		}
	}

	/**
	 * 下拉刷新数据
	 */
	private void pullToRefresh() {
		// Refresh keeps the current filter, so a filtered view stays filtered after a pull.
		mailListViewModle.getMailListFromFolder(new MailRequest(MailRequest.TYPE_REFRESH, folderType, mFilter));
	}

	/**
	 * 上拉显示更多数据，发出Request
	 */
	private void uploadMoreData() {
		// The toast appears on each request sent; repeated scroll events are held back only by the
		// caller's obtainDataBeing check.
		Toast.makeText(getActivity(), "获取更多中...", Toast.LENGTH_SHORT).show();
		mailListViewModle.getMailListFromFolder(new MailRequest(MailRequest.TYPE_LOADMORE, folderType, mFilter));
	}

	/**
	 * 跳转到邮箱详情页面
	 */
	private void jump2EmailDetial(MailReceiver mailReceiver) {
		HashMap<String, String> mailMap = mailReceiver.toMailHashMap();
		Intent intent = new Intent();
		intent.putExtra("mail", mailMap);
		intent.putExtra("userAddress", userEmailAddress);
		intent.putExtra("userPassword", emailPassWord);
		intent.setClass(getContext(), NewReciveMailDetailActivity.class);
		startActivity(intent);
	}


	/**
	 * Starts as "all" and changes only through setFilter; the initial request reads it when
	 * initView runs.
	 */
	private String mFilter = "all";

	/**
	 * 发送过滤信息到viewmodel上
	 *
	 * @param filter
	 */
	public void setFilter(String filter) {
		// Refreshes at once, without checking obtainDataBeing; initView must have run first, or
		// the view model field is still null.
		mFilter = filter;
		mailListViewModle.getMailListFromFolder(new MailRequest(MailRequest.TYPE_REFRESH, folderType, mFilter));
	}

	/**
	 * 删除
	 */
	public void deleteList() {
		// With nothing selected only a toast is shown and the selection mode stays as it is.
		if (selectMail.size() == 0) {
			Toast.makeText(getActivity(), "未选择任何邮件！", Toast.LENGTH_SHORT).show();
			return;
		}
		// The view model takes a primitive long array, so the set is unboxed into one in its
		// iteration order.
		List<Long> result = new ArrayList<Long>(selectMail);
		long[] longs = new long[result.size()];
		for (int i = 0; i < result.size(); i++) {
			longs[i] = result.get(i);
		}
		// Leaving selection mode right after the request clears selectMail, so each uid is sent
		// once.
		mailListViewModle.deleteMailByUids(folderType, longs);
		backActionMode();
	}

	/**
	 * 批量标记
	 */
	public void markBatch() {
		// Same guard as deleteList: no request without a selection.
		if (selectMail.size() == 0) {
			Toast.makeText(getActivity(), "未选择任何邮件！", Toast.LENGTH_SHORT).show();
			return;
		}
		List<Long> result = new ArrayList<Long>(selectMail);
		long[] longs = new long[result.size()];
		for (int i = 0; i < result.size(); i++) {
			longs[i] = result.get(i);
		}
		// The flag request gets the same uid array as deleteList would, then the selection is
		// cleared.
		mailListViewModle.flaggedMailByUids(folderType, longs);
		backActionMode();
	}

	public void backActionMode() {
		// Clears the selection and redraws every row, since any row may have shown a selected
		// state.
		selectMail.clear();
		mailAdapter.setSelectMail(selectMail);
		mailAdapter.notifyDataSetChanged();
	}

	public String getFolderType() {
		// Lets the host activity tell which folder this fragment lists.
		return folderType;
	}
}
