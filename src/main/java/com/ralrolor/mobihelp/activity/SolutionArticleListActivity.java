/*
 * Shows the help center. By default the list shows folders, loaded by loader 111. Opening a folder
 * restarts loader 222 and switches the same ListView to an articles adapter; Back or up-navigation
 * switches it back to folders. Loader 333 refreshes the conversations entry whenever the session
 * has tickets or a ticket-list broadcast arrives. A solutions-updated broadcast settles whether
 * the list or the empty view is shown. onResume recomputes the login flag and, unless support is
 * disabled, dispatches an enabled FeatureFlag and shows a progress bar, which refreshListState
 * later hides. The static overloads forward to private helpers so code elsewhere in the package
 * that holds the activity can call them.
 */
package com.ralrolor.mobihelp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NavUtils;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrolor.mobihelp.R;
import com.ralrolor.mobihelp.adapter.CategoryListAdapter;
import com.ralrolor.mobihelp.adapter.FoldersAdapter;
import com.ralrolor.mobihelp.adapter.SolutionsAdapter;
import com.ralrolor.mobihelp.service.dispatch.ServiceDispatcher;
import com.ralrolor.mobihelp.service.model.FeatureFlag;
import com.ralrolor.mobihelp.util.UserSession;
import com.ralrolor.mobihelp.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the solution folders and their articles, with search and an entry
 * point to the user's conversations.
 */
public class SolutionArticleListActivity extends EventfulActionBarActivity {

    SolutionsAdapter solutionsAdapter;
    CategoryListAdapter folderHeaderAdapter;
    View conversationsGroup;
    View solutionsLabel;
    View contactUsFooter;
    /**
     * Read by onBackPressed, onResume and updateContactMenuItem. While it is true, Back collapses
     * the search view and the contact menu item stays hidden.
     */
    boolean searchExpanded = false;
    String query = "";

	private ListView listView;
	private View emptyView;
	private ContentLoadingProgressBar progressBar;
	private TextView unreadCountView;
	private UserSession userSession;
	private Button contactUsButton;

	private FoldersAdapter folderAdapter;
	private Menu menu;
	private SearchView searchView;
	private boolean solutionsUpdated = false;
	/**
	 * Set in onResume from whether the session has a uuid. It decides which branch
	 * refreshListState takes.
	 */
	boolean notLoggedIn = false;
	private boolean conversationsDisabled = false;
	List articles = new ArrayList();
	List folders = new ArrayList();
	List pendingItems = new ArrayList();
	private List cachedItems = new ArrayList();
	List itemList = new ArrayList();

	/**
	 * Each callbacks object is built with this activity during construction, so all of them exist
	 * before onCreate starts a loader.
	 */
	LoaderManager.LoaderCallbacks articleLoaderCallbacks = new ArticlesLoaderCallbacks(
			this);

	LoaderManager.LoaderCallbacks folderLoaderCallbacks = new FoldersLoaderCallbacks(
			this);

	LoaderManager.LoaderCallbacks conversationsLoaderCallbacks = new ConversationsLoaderCallbacks(
			this);

	MenuItemCompat.OnActionExpandListener searchExpandListener = new SearchExpandListener(
			this);

	AdapterView.OnItemClickListener articleClickListener = new ArticleClickListener(this);

	AdapterView.OnItemClickListener folderClickListener = new FolderClickListener(this);

	SearchView.OnQueryTextListener queryListener = new SearchQueryListener(this);

	View.OnClickListener clickListener = new SupportClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mobihelp_activity_solution_list);

		Utils.setActivityTitle(this, R.string.mobihelp_activity_title_solution_list);
		Utils.setupActionBar(this);

		// conversationsDisabled mirrors the session's flag, and every
		// later check of it hides the conversation and contact-us entry points.
		conversationsDisabled = getSession().isConversationsDisabled();

		progressBar = (ContentLoadingProgressBar) findViewById(R.id.clprogressbar);
		unreadCountView = (TextView) findViewById(R.id.mobihelp_support_unread_count_view);
		solutionsLabel = findViewById(R.id.mobihelp_support_solutions_label);

		conversationsGroup = findViewById(R.id.mobihelp_support_my_conversations_group);
		conversationsGroup.setOnClickListener(clickListener);
		// The empty view starts hidden and is shown only by refreshListState, after a solutions
		// update while the user is not logged in.
		hideView(getEmptyView());

		if (conversationsDisabled) {
			hideView(conversationsGroup);
		} else {
			// The footer is added only when conversations are allowed. This call comes before
			// showFolderList sets the adapter, because ListView on versions before API 19 requires
			// footers to be added before setAdapter.
			addContactFooter();
		}

		folderAdapter = new FoldersAdapter(this, folders);
		folderHeaderAdapter = new CategoryListAdapter(this,
				R.layout.mobihelp_listitem_category, folderAdapter);
		// The folder adapter must be in place before loader 111 starts, so its results have a list
		// to fill.
		showFolderList();
		getSupportLoaderManager().initLoader(111, null,
				folderLoaderCallbacks);

		solutionsAdapter = new SolutionsAdapter(this, articles);

		Utils.onActivityCreated(this);
		// Passes 120000 ms, two minutes, as the sync argument.
		Utils.syncSolutions(getApplicationContext(), 2 * 60 * 1000l);
		ensureUserLoggedIn();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mobihelp_solutions_list, menu);

		MenuItem contactItem = menu
				.findItem(R.id.mobihelp_menu_item_contact_us);
		// The contact item is hidden here once. updateContactMenuItem never turns it back on while
		// conversations are disabled.
		if (conversationsDisabled) {
			contactItem.setVisible(false);
		}

		MenuItem item = menu.findItem(R.id.mobihelp_menu_item_search_solutions);
		searchView = (SearchView) MenuItemCompat.getActionView(item);
		searchView.setIconifiedByDefault(true);
		searchView.setOnQueryTextListener(queryListener);
		searchView
				.setQueryHint(getString(R.string.mobihelp_hint_solutions_search_query_hint));

		MenuItemCompat.setOnActionExpandListener(item, searchExpandListener);

		// Styling the search view comes last, once it has its listener and hint.
		applySearchBackground(searchView);

		this.menu = menu;

		return true;
	}
	
    private void updateUnreadCount(int count) {
        // Zero or a negative count hides the badge. Any positive count shows it as plain digits,
        // for example 3 shows "3".
        if (count > 0) {
            showView(unreadCountView);
            unreadCountView.setText(String.valueOf(count));
        } else {
            hideView(unreadCountView);
        }
    }

    /**
     * Static forwarder, so a loader callback holding the activity can update the badge.
     */
    static void updateUnreadCount(SolutionArticleListActivity activity, int count) {
        activity.updateUnreadCount(count);
    }

    /**
     * Reads actionBarItemBackground from the action bar's themed context and applies it only when
     * it resolves to a positive resource id. Any exception, including a null action bar, is
     * swallowed, so the search view simply keeps its default background.
     */
    private void applySearchBackground(SearchView searchView) {
        try {
            ActionBar actionBar = getSupportActionBar();
            Context context = actionBar.getThemedContext();
            Theme theme = context.getTheme();
            TypedArray attributes = theme.obtainStyledAttributes(new int[]{R.attr.actionBarItemBackground});
            if (attributes != null && attributes.length() != 0) {
                int result = attributes.getResourceId(0, -1);
                if (result > 0) {
                    searchView.setBackgroundResource(result);
                }
                attributes.recycle();
            }
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * True when conversations are disabled or the session has no tickets. onResume uses it to hide
     * the "my conversations" entry.
     */
    final boolean shouldHideContactUs() {
        return (conversationsDisabled || !getSession().hasTickets());
    }

    final void updateContactMenuItem() {
        if (menu != null) {
            MenuItem contactMenuItem = menu.findItem(R.id.mobihelp_menu_item_contact_us);
            // Keeps the contact item hidden while search is expanded. When conversations are
            // disabled it is never touched, so the hidden state set at menu creation stays. Before
            // the menu exists this does nothing.
            if (contactMenuItem != null && !conversationsDisabled) {
                contactMenuItem.setVisible(!searchExpanded);
            }
        }
    }

	/**
	 * Synchronized so that calls from broadcasts and loader callbacks cannot interleave their
	 * visibility changes.
	 */
	final synchronized void refreshListState() {

		// With no logged-in user the list is hidden. The empty view and the removal of the
		// progress bar wait until a solutions update has arrived, so the spinner keeps running
		// until then.
		if (notLoggedIn) {

			hideView(getListView());
			if (solutionsUpdated) {
				hideProgress();
				showView(getEmptyView());
			} else {
				hideView(getEmptyView());
			}
		} else {

			// A logged-in user always gets the list; the progress bar and the empty view are
			// hidden.
			hideProgress();
			showView(getListView());
			hideView(getEmptyView());

		}

	}

	/**
	 * Swapping both the adapter and the click listener together keeps item clicks matched to the
	 * kind of item shown. Folder clicks open folders; article clicks open articles.
	 */
	final void showFolderList() {
		getListView().setAdapter(folderHeaderAdapter);
		getListView().setOnItemClickListener(folderClickListener);
	}

	final void showArticleList() {
		getListView().setAdapter(solutionsAdapter);
		getListView().setOnItemClickListener(articleClickListener);
	}

	/**
	 * Looked up once and cached; findViewById returns null if the layout has no list id.
	 */
	private ListView getListView() {
		if (listView == null) {
			listView = (ListView) findViewById(R.id.list);
		}

		return listView;
	}

	private View getEmptyView() {
		if (emptyView == null) {
			emptyView = findViewById(R.id.empty);
		}
		return emptyView;
	}

	/**
	 * Created on first use with this activity, and reused after that.
	 */
	final UserSession getSession() {
		if (userSession == null) {
			userSession = new UserSession(this);
		}
		return userSession;
	}

	private void showProgress() {
		if (progressBar != null) {
			progressBar.show();
		}
	}

	private void hideProgress() {
		if (progressBar != null) {

			progressBar.hide();
		}
	}
	

	private void showView(View view) {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}

	static void showView(SolutionArticleListActivity activity, View view) {
		activity.showView(view);
	}

	private void hideView(View view) {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	static void hideView(SolutionArticleListActivity activity, View view) {
		activity.hideView(view);
	}

	/**
	 * Inflated with no parent and attached to the list as a footer that starts hidden; other code
	 * in the package decides when to show it. Both the footer button and the conversations group
	 * share clickListener.
	 */
	private void addContactFooter() {
        contactUsFooter = LayoutInflater.from(this).inflate(R.layout.mobihelp_contactus_footer, null, false);

		contactUsButton = (Button) contactUsFooter
				.findViewById(R.id.mobihelp_support_contact_us);
		contactUsButton.setOnClickListener(clickListener);
		getListView().addFooterView(contactUsFooter);
		getListView().setFooterDividersEnabled(false);
		// Hidden right after being added, so the footer takes no space until it is shown.
		hideView(contactUsFooter);
	}

    private void ensureUserLoggedIn() {
		// Registration is checked, and may be started, only when the session has no uuid yet.
		if (getSession().getUuid() == null) {
			Utils.checkUserRegistered(this, true);
		}
	}

    public void openArticle(long solutionId) {
        Intent i = new Intent(this, SolutionArticleActivity.class);
        // The id travels as a string extra, for example 42 becomes "42".
        i.putExtra("articleId", Long.toString(solutionId));
        startActivity(i);

    }

    @Override
    protected void onEventReceived(Context context, Intent intent) {
        String action = intent.getAction();
        // Marks that solutions have arrived, so that refreshListState can show the empty view for
        // users who are not logged in.
        if (action.equals("com.ralrolor.mobihelp.actions.SolutionsUpdatedAction")) {
            solutionsUpdated = true;
			refreshListState();

		} else if (action.equals("com.ralrolor.mobihelp.actions.TicketListUpdatedAction")) {
			// Restarting loader 333 drops earlier conversation results and queries again.
			getSupportLoaderManager().restartLoader(333,
					null, conversationsLoaderCallbacks);
		}

    }


	@Override
	protected String[] getActions() {
		// These are exactly the two actions onEventReceived handles; a new action needs to be
		// added in both places.
		return new String[] { "com.ralrolor.mobihelp.actions.SolutionsUpdatedAction",
				"com.ralrolor.mobihelp.actions.TicketListUpdatedAction" };
	}

    public void openFolder(long folderId) {
        Bundle args = new Bundle();
        args.putString("folderId", Long.toString(folderId));
        // restartLoader replaces any earlier folder's articles with this folder's, which the
        // articles loader receives as a string argument.
        getSupportLoaderManager().restartLoader(222, args, articleLoaderCallbacks);
	}

	@Override
	public void onBackPressed() {
        // Back first collapses an open search, and only then moves from articles back to folders.
        if (searchExpanded && menu != null) {
            MenuItem searchMenuItem = menu.findItem(R.id.mobihelp_menu_item_search_solutions);
            if (searchMenuItem != null) {
                MenuItemCompat.collapseActionView(searchMenuItem);
            }

        } else if (getListView().getAdapter() instanceof HeaderViewListAdapter) {
            // Once a footer is added, ListView wraps the adapter in a HeaderViewListAdapter, so
            // the wrapped adapter is what shows whether articles are on screen.
            HeaderViewListAdapter adapter = (HeaderViewListAdapter) getListView().getAdapter();
            if (adapter.getWrappedAdapter() instanceof SolutionsAdapter) {
                showFolderList();
            } else {
                super.onBackPressed();
            }
        } else if (getListView().getAdapter() instanceof SolutionsAdapter) {
            showFolderList();
        } else {
            super.onBackPressed();
        }
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Reset on every resume, so the empty view waits for a fresh solutions broadcast.
        solutionsUpdated = false;

		// A null uuid counts as not logged in.
		if (getSession().getUuid() == null) {
			notLoggedIn = true;
		} else {
			notLoggedIn = false;
		}

        // While search is expanded the conversations group keeps its current visibility.
        if (!searchExpanded) {
            conversationsGroup.setVisibility(shouldHideContactUs() ? View.GONE
                : View.VISIBLE);
        }
		showView(solutionsLabel);

		// The unread badge and conversations data are refreshed only when the session already has
		// tickets.
		if (getSession().hasTickets()) {
			getSupportLoaderManager().restartLoader(333,
					null, conversationsLoaderCallbacks);
		}
		if (!getSession().isSupportDisabled()) {
			// The progress bar shown here stays up until refreshListState hides it.
			FeatureFlag featureFlag = new FeatureFlag();
			featureFlag.setEnabled(true);
            ServiceDispatcher.dispatch(this, featureFlag);
			showProgress();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
        if (id == android.R.id.home) {
            // Goes up only when the manifest names a parent; otherwise it behaves like Back.
            if (NavUtils.getParentActivityName(this) != null) {
                NavUtils.navigateUpFromSameTask(this);
            } else {
                super.onBackPressed();
            }
        } else if (id == R.id.mobihelp_menu_item_contact_us) {
            // Even when conversations are allowed, a support-disabled session gets a dialog
            // instead of the feedback form.
            if (getSession().isSupportDisabled()) {
                Utils.showSupportDisabledDialog(this);
            } else {
                Intent intent = new Intent(this, FeedbackActivity.class);
                startActivity(intent);
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

}
