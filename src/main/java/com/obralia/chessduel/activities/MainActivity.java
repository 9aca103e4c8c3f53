/*
 * Runs the whole two-player chess mini-game duel from one activity. It signs the player in to Play
 * Games services and swaps ChessDuelFragment screens in a single content container through
 * showFragment and backToFragment, answering each fragment's callbacks. A match starts at the
 * opponent picker (request 1001), is created, and is routed by processResult to startMatch or
 * updateMatch; these fill mMatch and mTurnData, which almost every other method reads, so a match
 * must be loaded before mini-game callbacks arrive. Each finished or paused mini-game is written
 * back with takeTurn, and the last one with finishMatch. Elo scores are stored in the turn data at
 * match start and end and applied to the player, while banner and interstitial ads are shown or
 * hidden as screens change.
 */
package com.obralia.chessduel.activities;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.ParticipantResult;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchBuffer;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchConfig;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;
import com.obralia.chessduel.BuildConfig;
import com.obralia.chessduel.ChessDuelApplication;
import com.obralia.chessduel.R;
import com.obralia.chessduel.basegameutils.BaseGameActivity;
import com.obralia.chessduel.enums.ChessColor;
import com.obralia.chessduel.enums.GameResult;
import com.obralia.chessduel.enums.MiniGameType;
import com.obralia.chessduel.fragments.AboutMeFragment;
import com.obralia.chessduel.fragments.ChessDuelFragment;
import com.obralia.chessduel.fragments.ChooseMiniGameFragment;
import com.obralia.chessduel.fragments.CopyrightImagesFragment;
import com.obralia.chessduel.fragments.FAQFragment;
import com.obralia.chessduel.fragments.LibrariesFragment;
import com.obralia.chessduel.fragments.MainFragment;
import com.obralia.chessduel.fragments.MiniGameFragment;
import com.obralia.chessduel.fragments.MiniGameIntroFragment;
import com.obralia.chessduel.fragments.MiniGameOutroFragment;
import com.obralia.chessduel.fragments.MiniGamesOverviewFragment;
import com.obralia.chessduel.fragments.SignInFragment;
import com.obralia.chessduel.fragments.minigames.BoardMemorizerFragment;
import com.obralia.chessduel.fragments.minigames.CompareMaterialFragment;
import com.obralia.chessduel.fragments.minigames.PieceLegalMovesFragment;
import com.obralia.chessduel.fragments.minigames.PiecesAttackedFragment;
import com.obralia.chessduel.fragments.minigames.PositionMemorizerFragment;
import com.obralia.chessduel.fragments.minigames.SquareColorFragment;
import com.obralia.chessduel.fragments.result.GameResultFragment;
import com.obralia.chessduel.fragments.result.MiniGameResultAllPlayersFragment;
import com.obralia.chessduel.fragments.result.MiniGameResultOnePlayerFragment;
import com.obralia.chessduel.helper.Constants;
import com.obralia.chessduel.helper.GameHelper;
import com.obralia.chessduel.helper.LogHelper;
import com.obralia.chessduel.helper.PreferencesHelper;
import com.obralia.chessduel.models.ChessDuelSnapshotResult;
import com.obralia.chessduel.models.ChessDuelTurn;
import com.obralia.chessduel.models.MiniGame;
import com.obralia.chessduel.models.minigames.BoardMemorizerGame;
import com.obralia.chessduel.models.minigames.CompareMaterialGame;
import com.obralia.chessduel.models.minigames.PieceLegalMovesGame;
import com.obralia.chessduel.models.minigames.PiecesAttackedGame;
import com.obralia.chessduel.models.minigames.PositionMemorizerGame;
import com.obralia.chessduel.models.minigames.SquareColorGame;
import com.makeramen.roundedimageview.RoundedImageView;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements every fragment's interaction interface, so each screen reaches the shared match state
 * and the navigation helpers through this one activity.
 */
public class MainActivity extends BaseGameActivity implements
        NavigationView.OnNavigationItemSelectedListener, View.OnClickListener,
        FragmentManager.OnBackStackChangedListener,
        ChooseMiniGameFragment.OnFragmentInteractionListener,
        MiniGameIntroFragment.OnFragmentInteractionListener,
        MiniGameOutroFragment.OnFragmentInteractionListener,
        MiniGameResultAllPlayersFragment.OnFragmentInteractionListener,
        MiniGameFragment.OnFragmentInteractionListener,
        GameResultFragment.OnFragmentInteractionListener,
        SignInFragment.OnFragmentInteractionListener,
        MainFragment.OnFragmentInteractionListener,
        MiniGamesOverviewFragment.OnListFragmentInteractionListener,
        AboutMeFragment.OnFragmentInteractionListener{

    /**
     * Log tag, used here only for the debug line that reports unhandled status codes in
     * checkStatusCode.
     */
    static final String TAG = "MainActivity";

    /**
     * Analytics tracker taken from the application object in onCreate. showFragment sends a screen
     * view for every screen it adds, and most user actions send an event, so it must be set before
     * the first showFragment call.
     */
    private Tracker mTracker;

    /**
     * View references assigned in onCreate. The show and hide animations for the app bar and
     * toolbar, and the drawer lock handling, all depend on them.
     */
    Toolbar toolbar;
    AppBarLayout appBarLayout;
    DrawerLayout drawer;
    /**
     * Match state held in memory. updateMatch replaces it by unpersisting the match data,
     * startMatch replaces it with a new object, and it is serialized into the saved instance
     * state. Every takeTurn and finishMatch call persists it, so changes made here reach the
     * opponent only through those calls.
     */
    public ChessDuelTurn mTurnData;
    /**
     * True only when the last leave or update result reported that it is this player's turn.
     * Cancel results and rematch set it back to false.
     */
    public boolean isDoingTurn = false;
    AdView adView;
    /**
     * Interstitial ad shown before some mini-game outro screens. Its close listener shows the
     * outro itself, so when the ad is shown, showMiniGameOutro adds no screen.
     */
    InterstitialAd interstitialMiniGameOutro;
    /**
     * Counts outro screens for the interstitial. showMiniGameOutro tries to show the ad only while
     * the count is divisible by 3.
     */
    int indexForInterstitial = 0;
    /**
     * Holds the most recent dialog from showWarning or from an invitation prompt. Each new dialog
     * replaces the reference.
     */
    private AlertDialog mAlertDialog;
    /**
     * Built lazily by getAdRequestTopBanner and then reused for the top banner.
     */
    AdRequest adRequestTopBanner;
    private TextView tvUser;
    RoundedImageView ivCurrentUser;
    /**
     * Navigation header label that onEloWasSynced rewrites with the synced score.
     */
    private TextView tvCurrentEloNavBar;

    public MainActivity() {
        super(11);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tracker is fetched before anything else because showFragment at the end of this
        // method sends a screen view through it.
        super.onCreate(savedInstanceState);

        ChessDuelApplication application = (ChessDuelApplication) getApplication();
        mTracker = application.getDefaultTracker();

        // Sign-in starts before the layout is set. onSignInSucceeded later uses the drawer and the
        // header views, which are assigned further down in this method.
        showProgressDialog("Signing in...");
        beginUserInitiatedSignIn();

        showProgressDialog(getString(R.string.init_game));
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);

        // initAdViews looks up the banner view by id, so it must run after setContentView.
        initAdViews();

        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // The drawer stays locked closed until onSignInSucceeded unlocks it. Signing out locks it
        // again, so the menu is usable only while signed in.
        if(!isSignedIn()){
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);
        // Header view 0 is the navigation header. Its logout button is handled by onClick, and the
        // other three views are kept so the player's name, score and avatar can be filled in after
        // sign-in.
        Button btnLogout = (Button) navigationView.getHeaderView(0)
                .findViewById(R.id.btnLogout);
        btnLogout.setOnClickListener(this);
        tvUser = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tvUser);
        tvCurrentEloNavBar = (TextView) navigationView.getHeaderView(0)
                .findViewById(R.id.tvCurrentEloNavBar);
        ivCurrentUser = (RoundedImageView) navigationView.getHeaderView(0)
                .findViewById(R.id.ivCurrentUser);

        // The sign-in screen is the first back-stack entry. onSignInSucceeded puts MainFragment on
        // top of it, and onBackPressed finishes the activity once the stack holds two or fewer
        // entries.
        showFragment(SignInFragment.newInstance());
    }

    @Override
    public void openDrawer() {
        // The drawer is assigned in onCreate, and the null check keeps early callers from failing.
        if (drawer != null) {
            drawer.openDrawer(Gravity.LEFT);
        }
    }

    /**
     * Loads the top banner at once and prepares the outro interstitial. When the interstitial is
     * closed, the listener preloads the next ad and then shows the outro screen, so the ad is
     * shown in place of that screen transition.
     */
    void initAdViews() {
        adView = (AdView) findViewById(R.id.avTopMain);
        adView.loadAd(getAdRequestTopBanner());

        interstitialMiniGameOutro = new InterstitialAd(this);
        interstitialMiniGameOutro.setAdUnitId(getString(R.string.interstitial_minigame_outro));
        interstitialMiniGameOutro.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // The next ad is requested first, so it can load while the player reads the outro.
                requestNewInterstitial();
                showFragment(MiniGameOutroFragment.newInstance(false));
            }
        });
        requestNewInterstitial();
    }

    /**
     * Builds an ad request for the interstitial. A plain request is made only when the flavor is
     * not "dev" and the build type is not "debug". Otherwise the request registers a test device
     * id from resources. For example, flavor "prod" with build type "release" gives the plain
     * request, while "prod" with "debug" adds the test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest;
        if(!BuildConfig.FLAVOR.equalsIgnoreCase("dev") && !BuildConfig.BUILD_TYPE.equalsIgnoreCase("debug")){
            adRequest = new AdRequest.Builder().build();
        }else {
            adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.deviceIdNexus4))
                    .build();
        }
        interstitialMiniGameOutro.loadAd(adRequest);
    }

    /**
     * Same flavor and build-type rule as requestNewInterstitial, but the request is stored in
     * adRequestTopBanner so the banner can reuse it.
     */
    void createAdRequestTopBanner(){
        if(!BuildConfig.FLAVOR.equalsIgnoreCase("dev") && !BuildConfig.BUILD_TYPE.equalsIgnoreCase("debug")){
            adRequestTopBanner = new AdRequest.Builder().build();
        }else {
            adRequestTopBanner = new AdRequest.Builder()
                    .addTestDevice(getString(R.string.deviceIdNexus4))
                    .build();
        }
    }

    /**
     * Delegates unchanged to the base class. Every Games API call in this class goes through this
     * client.
     */
    @Override
    public GoogleApiClient getApiClient() {
        return super.getApiClient();
    }

    @Override
    public void onStartMatchClicked() {
        // Requests the opponent picker with exactly one opponent (both the minimum and the maximum
        // are 1) and with automatch allowed. The picker's result returns to onActivityResult under
        // request code 1001.
        mTracker.send(new HitBuilders.EventBuilder().setCategory("MatchMaking")
                .setAction("User wants to start a match").build());

        Intent intent = Games.TurnBasedMultiplayer.getSelectOpponentsIntent(getApiClient(), 1, 1, true);
        startActivityForResult(intent, 1001);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The match and the turn data are stored under the Constants keys so
        // onRestoreInstanceState can rebuild the two fields. A null field is simply not written.
        if (mMatch != null) {
            outState.putParcelable(Constants.TURNBASED_MATCH, mMatch);
        }
        if (mTurnData != null) {
            outState.putSerializable(Constants.TURN_DATA, mTurnData);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Each value replaces its field only when the bundle actually holds it, so a missing key
        // leaves the current match or turn data in place.
        if (savedInstanceState != null) {
            TurnBasedMatch match = savedInstanceState.getParcelable(Constants.TURNBASED_MATCH);
            if (match != null) {
                mMatch = match;
            }
            ChessDuelTurn turnData = (ChessDuelTurn) savedInstanceState.getSerializable(Constants.TURN_DATA);
            if (turnData != null) {
                mTurnData = turnData;
            }
        }
    }

    @Override
    public void showAppBarLayout(){
        // Slides the app bar and toolbar back to translation 0. Visibility is set to VISIBLE when
        // the animation starts, so the slide can be seen, which reverses hideAppBarLayout, where
        // GONE is applied only at the end.
        appBarLayout.animate()
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        appBarLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .start();

        toolbar.animate()
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        toolbar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .start();
    }



    @Override
    public void onBackPressed() {
        // The debug build logs the whole back stack, one 1-based line per entry name, before
        // deciding what to do.
        int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
        if(BuildConfig.BUILD_TYPE.equals("debug")){
            String backstack = "Size: "+ backStackEntryCount;
            for(int i =0; i < backStackEntryCount; i++){
                backstack += "\n"+(i+1)+": "+getSupportFragmentManager().getBackStackEntryAt(i).getName();
            }
            LogHelper.log("backstack", backstack);
        }
        // Checked in order: an open drawer is closed first, then deeper stacks unwind, and
        // otherwise the activity finishes. For example, a stack of SignIn and Main (count 2)
        // finishes the activity, while SignIn, Main and ChooseMiniGame (count 3) goes back to
        // Main.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if(backStackEntryCount > 2){
            Fragment lastFragmentOnStack = getTopFragmentOnBackStack();
            // Leaving a running mini-game needs confirmation because it affects the match. Any
            // other screen unwinds to the existing MainFragment entry; the new instance passed to
            // backToFragment is used only for its class name.
            if(lastFragmentOnStack != null && lastFragmentOnStack instanceof MiniGameFragment ){
                MiniGameFragment miniGameFragment = (MiniGameFragment) lastFragmentOnStack;
                onUserExitsMiniGameDuringGamePlay(miniGameFragment);
            }else {
                backToFragment(MainFragment.newInstance()); //goes back to the main fragment
            }
        }else{
            finish();
        }
    }

    private void onUserExitsMiniGameDuringGamePlay(final MiniGameFragment miniGameFragment) {
        // A demo game has no match behind it, so it just pops its own entry and restores the
        // banner that mini-game screens hide.
        if(miniGameFragment.isDemoMode) {
            getSupportFragmentManager().popBackStackImmediate();
            showBannerAd();
        }else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            // In a real match the player must confirm. "No" only closes the dialog, while "yes"
            // logs the round, lets the fragment finish its game, and unwinds to the main screen.
            alertDialogBuilder.setTitle(R.string.are_you_sure)
                    .setMessage(R.string.leaving_game_message);

            alertDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing
                }
            }).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Reads the round number from mTurnData, so this path needs a loaded match.
                    mTracker.send(new HitBuilders.EventBuilder().setCategory("Match")
                            .setAction("User left app").setLabel("Round "+mTurnData.getCurrentRoundNumber())
                            .build());
                    miniGameFragment.onGameFinished(true, false);
                    backToFragment(MainFragment.newInstance());
                }
            });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Maps each drawer entry to its screen or intent. The leaderboard and achievements screens
        // use request codes 1003 and 1004, which onActivityResult passes to the superclass without
        // further handling here.
        int id = item.getItemId();

        if (id == R.id.nav_leaderboard) {
            startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(),
                    getString(R.string.leaderboard_highscore)), 1003);
        }else if(id == R.id.nav_achievements){
            startAchievementsIntent();
        } else if (id == R.id.nav_minigames) {
            showFragment(MiniGamesOverviewFragment.newInstance());
        } else if (id == R.id.nav_faq) {
            showFragment(FAQFragment.newInstance());
        } else if (id == R.id.nav_about) {
            showFragment(AboutMeFragment.newInstance());
        } else if (id == R.id.nav_share) {
            startShareIntent();
        }  else if (id == R.id.nav_send) {
            startEmailIntent();
        }else if (id == R.id.nav_rate) {
            startRateIntent();
        } else if (id == R.id.nav_copyright_img) {
            startCopyrightImagesIntent();
        } else if (id == R.id.nav_libs) {
            startLibrariesIntent();
        }

        // Looks up the same drawer view by id again and closes it for every item. Returning true
        // marks the item as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void startAchievementsIntent() {
        mTracker.send(new HitBuilders.EventBuilder().setCategory("App")
                .setAction("User starts achievements intent")
                .build());
        // Opens the achievements screen under request code 1004.
        startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()),
                1004);
    }

    private void startCopyrightImagesIntent() {
        mTracker.send(new HitBuilders.EventBuilder().setCategory("App")
                .setAction("User starts copyright images")
                .build());
        showFragment(CopyrightImagesFragment.newInstance());
    }

    private void startLibrariesIntent() {
        mTracker.send(new HitBuilders.EventBuilder().setCategory("App")
                .setAction("User starts licensed for libraries")
                .build());
        showFragment(LibrariesFragment.newInstance());
    }

    private void startRateIntent() {
        mTracker.send(new HitBuilders.EventBuilder().setCategory("App")
                .setAction("User starts rating")
                .build());
        // Tries the store app's URI first. If no activity can handle it, ActivityNotFoundException
        // triggers the web-page fallback for the same package name.
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    @Override
    public void startEmailIntent(){
        mTracker.send(new HitBuilders.EventBuilder().setCategory("App")
                .setAction("User starts email contact")
                .build());
        // Builds a plain-text send intent with the recipient in EXTRA_EMAIL and a fixed subject. A
        // chooser lets the user pick which app sends it.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:contact@app-support.example"));
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"contact@app-support.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Chessduel Android");
        startActivity(Intent.createChooser(emailIntent, getString(R.string.send_mail)));
    }

    private void startShareIntent(){
        mTracker.send(new HitBuilders.EventBuilder().setCategory("App")
                .setAction("User starts share app")
                .build());
        // Shares a text made of the share string from resources plus a store link built from this
        // app's package name, offered through a chooser.
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.share_app_subject));
        String urlPlayStore = getPackageName();
        urlPlayStore = "http://play.google.com/store/apps/details?id=" + urlPlayStore;
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text) + "\n"+ urlPlayStore);

        Intent shareChooserIntent = Intent.createChooser(shareIntent, "Share with");
        // The chooser is started with FLAG_ACTIVITY_NEW_TASK set on it.
        shareChooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(shareChooserIntent);
    }

    @Override
    public void onResume(){
        super.onResume();

        // Reconnects the Games client whenever the activity comes back without a connection.
        if(!getApiClient().isConnected()){
            reconnectClient();
        }

        // The app bar is shown on every resume, even if a game screen had hidden it. The
        // invitation listener is rebuilt here and registered with the Games API in
        // onSignInSucceeded.
        showAppBarLayout();
        // Listener for invitations that arrive while the app is open.
        onInvitationReceivedListener = new OnInvitationReceivedListener() {

            // Called when you receive an invitation to play a game.
            @Override
            public void onInvitationReceived(final Invitation invitation) {
                // A prompt is shown only when the top fragment exists, is visible, and is not a
                // mini-game, intro or result screen. An invitation that arrives during play is
                // therefore not prompted for here.
                Fragment topFragment = getTopFragmentOnBackStack();
                if (topFragment != null && topFragment.isVisible() && !(topFragment instanceof MiniGameFragment)
                        && !(topFragment instanceof MiniGameIntroFragment)
                        && !(topFragment instanceof GameResultFragment)
                        && !(topFragment instanceof MiniGameResultOnePlayerFragment)
                        && !(topFragment instanceof MiniGameResultAllPlayersFragment)
                        ) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                    alertDialogBuilder.setTitle(R.string.new_invitation)
                            .setMessage(invitation.getInviter().getDisplayName()
                                            + getString(R.string.invitation_received_message));

                    // "Maybe later" dismisses the invitation on the server. "Yes" accepts it, and
                    // the accepted match goes through processResult like any newly created match.
                    alertDialogBuilder.setNegativeButton(R.string.maybe_later, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Games.TurnBasedMultiplayer.dismissInvitation(getApiClient(), invitation.getInvitationId());
                        }
                    }).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PendingResult<TurnBasedMultiplayer.InitiateMatchResult> result =
                                    Games.TurnBasedMultiplayer.acceptInvitation(getApiClient(), invitation.getInvitationId());
                            result.setResultCallback(new ResultCallback<TurnBasedMultiplayer.InitiateMatchResult>() {
                                @Override
                                public void onResult(TurnBasedMultiplayer.InitiateMatchResult result) {
                                    processResult(result);
                                }
                            });
                        }
                    });

                    mAlertDialog = alertDialogBuilder.create();
                    mAlertDialog.show();
                }
            }

            @Override
            public void onInvitationRemoved(String s) {
            }
        };
    }

    /**
     * Called when an Activity you launched exits, giving you the requestCode
     * you started it with, the resultCode it returned, and any additional data
     * from it.
     */
    @Override
    public void onActivityResult(int request, int response, Intent data) {
        // Request 1000 takes a match returned in the result and shows it through updateMatch.
        // Request 1001 creates a new match from the opponent picker. Any other request code is
        // left to the superclass call. A cancelled result (not RESULT_OK) ends both branches
        // early, before data is read.
        super.onActivityResult(request, response, data);

        if (request == 1000) {
            // Returning from the 'Select Match' dialog
            if (response != Activity.RESULT_OK) {
                // user canceled
                return;
            }

            TurnBasedMatch match = data.getParcelableExtra(Multiplayer.EXTRA_TURN_BASED_MATCH);

            if (match != null) {
                updateMatch(match);
            }

            return;
        }

        if (request == 1001) {
            // Returning from 'Select players to Invite' dialog

            if (response != Activity.RESULT_OK) {
                // user canceled
                return;
            }

            // get the invitee list
            final ArrayList<String> invitees = data.getStringArrayListExtra(Games.EXTRA_PLAYERS);

            // get automatch criteria
            Bundle autoMatchCriteria = null;

            // An empty invitee list means the player chose automatch. The criteria then ask for
            // exactly one automatched opponent with exclusive bitmask 0. When a player is picked,
            // the criteria stay null and only the invitee is added.
            int minAutoMatchPlayers = 1;
            int maxAutoMatchPlayers = 1;
            if (invitees.size() < 1) {
                mTracker.send(new HitBuilders.EventBuilder().setCategory("MatchMaking")
                        .setAction("User chose automatch")
                        .build());
                minAutoMatchPlayers = 1;
                maxAutoMatchPlayers = 1;
                // create the automatch criteria
                if (minAutoMatchPlayers > 0) {
                    autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
                            minAutoMatchPlayers, maxAutoMatchPlayers, 0);
                } else {
                    autoMatchCriteria = null;
                }
            }else {
                mTracker.send(new HitBuilders.EventBuilder().setCategory("MatchMaking")
                        .setAction("User selected opponent")
                        .build());
            }

            // create the match configuration from the given info
            TurnBasedMatchConfig
                    tbmc = TurnBasedMatchConfig.builder()
                    .addInvitedPlayers(invitees)
                    .setAutoMatchCriteria(autoMatchCriteria)
                    .build();

            // Match creation is asynchronous, and processResult decides whether to start fresh or
            // resume.
            ResultCallback<TurnBasedMultiplayer.InitiateMatchResult> resultCallback = new ResultCallback<TurnBasedMultiplayer.InitiateMatchResult>() {
                @Override
                public void onResult(TurnBasedMultiplayer.InitiateMatchResult result) {
                    processResult(result);
                }
            };

            //noinspection ResourceType
            Games.TurnBasedMultiplayer.createMatch(getApiClient(), tbmc)
                    .setResultCallback(resultCallback);

            return;
        }
    }

    private void processResult(TurnBasedMultiplayer.InitiateMatchResult result) {
        // Hides the spinner shown by rematch. A failed status code stops here, after
        // checkStatusCode has already shown its warning.
        TurnBasedMatch match = result.getMatch();

        dismissSpinner();

        if (!checkStatusCode(match, result.getStatus().getStatusCode())) {
            return;
        }

        // Match data that is not null means a turn has already been taken. In that case the stored
        // turn data is loaded instead of starting over. Null data makes this player initialize the
        // turn data in startMatch.
        if (match.getData() != null) {
            // This is a game that has already started, so just update it
            updateMatch(match);
            return;
        }
        startMatch(match);
    }

    void processResult(TurnBasedMultiplayer.CancelMatchResult result) {
        // Handles a cancel result. On success it clears isDoingTurn and tells the player the match
        // was cancelled. The status check gets no match object.
        hideProgressDialog();

        int status = result.getStatus().getStatusCode();
        if (!checkStatusCode(null, status)) {
            return;
        }

        isDoingTurn = false;

        showWarning("Match",getString(R.string.match_canceled_message));
    }

    void processResult(TurnBasedMultiplayer.LeaveMatchResult result) {
        // Handles a leave result. After a successful status, isDoingTurn follows whether the
        // server still reports this player's turn.
        TurnBasedMatch match = result.getMatch();
        hideProgressDialog();

        int status = result.getStatus().getStatusCode();
        if (!checkStatusCode(match, status)) {
            return;
        }
        isDoingTurn = (match.getTurnStatus() == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN);

        showWarning(getString(R.string.left), getString(R.string.left_match_message));
    }

    public void processResult(TurnBasedMultiplayer.UpdateMatchResult result) {
        // Only when the match is still this player's turn is the screen refreshed through
        // updateMatch. The progress dialog is hidden in both branches.
        TurnBasedMatch match = result.getMatch();
        int status = result.getStatus().getStatusCode();

        if (!checkStatusCode(match, status)) {
            return;
        }

        if (match.canRematch()) {
        }

        isDoingTurn = match.getTurnStatus() == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN;

        if (isDoingTurn) {
            updateMatch(match);
            hideProgressDialog();
        } else {
            hideProgressDialog();
        }
    }

    @Override
    public void showFragmentToPlayNextOrCurrentMiniGame() {
        // Resumes the current mini-game if some player has not finished it. In that case the intro
        // gets the pause flag, the remaining time and the round, so a paused game continues with
        // its remaining time. Otherwise a new mini-game is chosen.
        MiniGame current = mTurnData.getCurrentMiniGame();
        if(current != null && !current.didAllPlayersFinish()) {
            showFragment(MiniGameIntroFragment.newInstance(current.getMiniGameType(),
                    current.didLastUserPause(), current.getTimeAfterPauseInMillis(),
                    mTurnData.getCurrentRoundNumber()));
        }else{
            showFragment(ChooseMiniGameFragment.newInstance());
        }
    }

    /*
     * Shows the screen or warning that fits the status of the given match.
     */
    public void updateMatch(TurnBasedMatch match) {
        // mMatch is set first because the helpers used below, such as getOpponentParticipantId and
        // getMyParticipantId, read it.
        mMatch = match;

        int status = match.getStatus();
        int turnStatus = match.getTurnStatus();

        // Cancelled, expired and automatching matches show only a warning and change nothing else.
        switch (status) {
            case TurnBasedMatch.MATCH_STATUS_CANCELED:
                showWarning(getString(R.string.canceled), getString(R.string.game_was_canceled));
                return;

            case TurnBasedMatch.MATCH_STATUS_EXPIRED:
                showWarning(getString(R.string.expired), getString(R.string.game_is_expired));
                return;

            case TurnBasedMatch.MATCH_STATUS_AUTO_MATCHING:
                showWarning(getString(R.string.waiting_automatch),
                        getString(R.string.waiting_automatch_message));
                return;

            case TurnBasedMatch.MATCH_STATUS_COMPLETE:
                // A complete match whose turn status is also complete shows the outro. A complete
                // match with any other turn status has no break, so it falls through into the
                // default case and is handled by its turn status.
                if (turnStatus == TurnBasedMatch.MATCH_TURN_STATUS_COMPLETE) {
                    // Game over
                    mTurnData = ChessDuelTurn.unpersist(mMatch.getData());
                    showFragment(MiniGameOutroFragment.newInstance(false));
                    break;
                }

            default:
                switch (turnStatus) {
                    case TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN:
                        // On this player's turn the stored data is always loaded first. If the
                        // match is already complete, the opponent finished it and this player's
                        // score change is applied. Otherwise this player's score and app version
                        // are recorded before play continues.
                        mTurnData = ChessDuelTurn.unpersist(mMatch.getData());
                        if(BuildConfig.BUILD_TYPE.equalsIgnoreCase("debug")){
                            LogHelper.log("eloMatch", "***updateMatch***");
                            LogHelper.log("eloMatch", GameHelper.getMatchMetaData(mMatch));
                            LogHelper.log("eloMatch", mTurnData.eloValuesToString());
                            LogHelper.log("eloMatch", "-----------------------");
                        }
                        if(status == TurnBasedMatch.MATCH_STATUS_COMPLETE){
                            handleFinishedGameByOpponent();
                        }else {
                            writeCurrentPlayerEloAndAppVersionToMatch();
                        }
                        return;

                    // Invited and their-turn statuses only show a warning. Any other turn status
                    // does nothing.
                    case TurnBasedMatch.MATCH_TURN_STATUS_INVITED:
                        showWarning(getString(R.string.good_initiative),
                                getString(R.string.waiting_for_invitations));
                        return;

                    case TurnBasedMatch.MATCH_TURN_STATUS_THEIR_TURN:
                        showWarning(getString(R.string.alas),
                                getString(R.string.not_your_turn));
                        return;
                }
        }
    }

    private void writeCurrentPlayerEloAndAppVersionToMatch() {
        // saving the current score + version code that the player has to the match object for both players
        if(mMatch.getCreatorId().equals(getOpponentParticipantId())){ //opponent created the match, so current player is the invitee
            try {
                // A missing package name only prints the stack trace and leaves the version slot
                // unchanged.
                int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                mTurnData.setAppVersionCodeMatchInvitee(versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if(mTurnData != null && mTurnData.getScoreMatchInviteeOnMatchStart() <= 0) {
                // A stored snapshot score is used directly. Without a snapshot, a preference score
                // above 0 is used and also written to a new snapshot. A score of 0 or less falls
                // back to setInitialScore and INITIAL_ELO.
                getCurrentPlayerEloFromSnapshot(new ChessDuelSnapshotResult() {
                    @Override
                    public void onResultReceived(int elo) {
                        mTurnData.setScoreMatchInviteeOnMatchStart(elo);
                        onWritingCurrentPlayerEloToMatchFinished();
                    }

                    @Override
                    public void onSnapshotDoesNotExist() {
                        // Some player's have elo score stored in their preferences
                        // Making sure no-one looses a points because of a restore/exception
                        int currentElo = PreferencesHelper.getInstance(MainActivity.this).getCurrentElo();
                        if(currentElo <= 0){
                            setInitialScore();
                            mTurnData.setScoreMatchInviteeOnMatchStart(INITIAL_ELO);
                        }else{
                            writeCurrentPlayerEloToSnapshot(currentElo);
                            mTurnData.setScoreMatchInviteeOnMatchStart(currentElo);
                        }
                        onWritingCurrentPlayerEloToMatchFinished();
                    }

                    @Override
                    public Status getStatus() {
                        return null;
                    }
                });
            }else{
                onWritingCurrentPlayerEloToMatchFinished();
            }
        }else{
            try {
                int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                mTurnData.setAppVersionCodeMatchCreator(versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Same flow as the invitee branch, but it writes the creator's version code and start
            // score.
            if(mTurnData != null && mTurnData.getScoreMatchCreatorOnMatchStart() <= 0) {
                getCurrentPlayerEloFromSnapshot(new ChessDuelSnapshotResult() {
                    @Override
                    public void onResultReceived(int elo) {
                        mTurnData.setScoreMatchCreatorOnMatchStart(elo);
                        onWritingCurrentPlayerEloToMatchFinished();
                    }

                    @Override
                    public void onSnapshotDoesNotExist() {
                        // Some player's have elo score stored in their preferences
                        // Making sure no-one looses a points because of a restore/exception
                        int currentElo = PreferencesHelper.getInstance(MainActivity.this).getCurrentElo();
                        if(currentElo <= 0){
                            setInitialScore();
                            mTurnData.setScoreMatchCreatorOnMatchStart(INITIAL_ELO);
                        }else{
                            writeCurrentPlayerEloToSnapshot(currentElo);
                            mTurnData.setScoreMatchCreatorOnMatchStart(currentElo);
                        }
                        onWritingCurrentPlayerEloToMatchFinished();
                    }

                    @Override
                    public Status getStatus() {
                        return null;
                    }
                });
            }else{
                onWritingCurrentPlayerEloToMatchFinished();
            }
        }
    }

    private void onWritingCurrentPlayerEloToMatchFinished(){
        // The left side of || is checked first, so the current mini-game is inspected only when
        // the player has not yet seen a result or the match is already finished. Play resumes when
        // the player saw the result of an unfinished match, or when the current mini-game has not
        // started. Otherwise the outro is shown with true, which makes leaving it open the
        // mini-game chooser.
        if((mTurnData.didPlayerSeeResultAlready() && !mTurnData.isGameFinished())
                || !mTurnData.getCurrentMiniGame().isGameAlreadyStarted()) {
            showFragmentToPlayNextOrCurrentMiniGame();
        }else{
            //current player was at GameResult screen, but went back to Main, so at least treat it as MinigameOutro
            showFragment(MiniGameOutroFragment.newInstance(true));
        }
    }

    /**
     * Starts a freshly created match with the current player as match creator.
     */
    public void startMatch(final TurnBasedMatch match) {
        // This player becomes the creator, so only the creator's version and start score are set
        // here. The chooser screen opens only inside the snapshot callbacks, after the start score
        // is known. The snapshot fallback rules are the same as in
        // writeCurrentPlayerEloAndAppVersionToMatch.
        unlockAchievement(getString(R.string.achievement_start_your_first_chessduel));
        mTurnData = new ChessDuelTurn();

        mMatch = match;
        try {
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            mTurnData.setAppVersionCodeMatchCreator(versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        getCurrentPlayerEloFromSnapshot(new ChessDuelSnapshotResult() {
            @Override
            public void onResultReceived(int elo) {
                mTurnData.setScoreMatchCreatorOnMatchStart(elo);
                showFragment(ChooseMiniGameFragment.newInstance());
            }

            @Override
            public void onSnapshotDoesNotExist() {
                // Some player's have elo score stored in their preferences
                // Making sure no-one looses a points because of a restore/exception
                int currentElo = PreferencesHelper.getInstance(MainActivity.this).getCurrentElo();
                if(currentElo <= 0){
                    setInitialScore();
                    mTurnData.setScoreMatchCreatorOnMatchStart(INITIAL_ELO);
                }else{
                    writeCurrentPlayerEloToSnapshot(currentElo);
                    mTurnData.setScoreMatchCreatorOnMatchStart(currentElo);
                }
                showFragment(ChooseMiniGameFragment.newInstance());
            }

            @Override
            public Status getStatus() {
                return null;
            }
        });

    }

    public void rematch() {
        showSpinner();

        // The rematch request reads mMatch's id before mMatch is cleared. The new match arrives
        // later through processResult, which sets mMatch again in startMatch or updateMatch.
        Games.TurnBasedMultiplayer.rematch(getApiClient(), mMatch.getMatchId()).setResultCallback(new ResultCallback<TurnBasedMultiplayer.InitiateMatchResult>() {
            @Override
            public void onResult(TurnBasedMultiplayer.InitiateMatchResult result) {
                processResult(result);
            }
        });
        mMatch = null;
        isDoingTurn = false;
    }

    public void showSpinner() {
        // Shows the full-screen progress layout. It is separate from the progress dialog, and
        // processResult for a new match hides it.
        findViewById(R.id.progressLayout).setVisibility(View.VISIBLE);
    }

    public void dismissSpinner() {
        findViewById(R.id.progressLayout).setVisibility(View.GONE);
    }

    public void showWarning(String title, String message) {
        // Shows a dialog that the back button cannot dismiss; the player must press OK, which does
        // nothing else. The dialog is kept in mAlertDialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(title)
                .setMessage(message);

        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        mAlertDialog = alertDialogBuilder.create();

        mAlertDialog.show();

    }

    @Override
    public void onSignInFailed() {
        // After a failed sign-in the sign-in screen is shown again, so onSignInButtonClicked can
        // retry.
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Login")
                .setAction("Login failed")
                .build());
        // Sign-in failed, so show sign-in button on main menu

        showFragment(SignInFragment.newInstance());
    }

    /**
     * After sign-in: builds the banner request if needed, unlocks the drawer, shows the main
     * screen, and fills in the player's name and avatar. A pending invitation from a notification
     * is accepted, a pending match from a notification is opened, and otherwise finished matches
     * are checked for score changes. The invitation listener is registered last.
     */
    @Override
    public void onSignInSucceeded() {
        // handle login here
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Login")
                .setAction("Login successful")
                .build());
        getAdRequestTopBanner();
        ((DrawerLayout) findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        showFragment(MainFragment.newInstance());
        Player currentPlayer = Games.Players.getCurrentPlayer(getApiClient());
        tvUser.setText(currentPlayer.getDisplayName());
        try {
            // The avatar loads asynchronously with a default drawable. A NullPointerException, for
            // example from a player with no icon, is ignored.
            ImageManager.create(this).loadImage(
                    new ImageManager.OnImageLoadedListener() {
                        @Override
                        /**
                         * Triggered when a new image has been loaded
                         */
                        public void onImageLoaded(Uri uri,
                                                  Drawable drawable,
                                                  boolean isCachedDrawable) {

                            ivCurrentUser.setImageDrawable(drawable);
                        }
                    },
                    currentPlayer.getIconImageUri(),
                    R.drawable.pawn_board_bg);
        }catch (NullPointerException npe){
            //There is probably no player avatar
        }
        getCurrentPlayerMaxElo(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
            @Override
            public void onResult(Leaderboards.LoadPlayerScoreResult loadPlayerScoreResult) {
                // The initial score is set only when all three hold: loading the leaderboard score
                // failed, the stored preference score is 0, and there is no score or its raw value
                // is 0.
                boolean isThisFirstRun = PreferencesHelper.getInstance(MainActivity.this).getCurrentElo() == 0;
                if(!loadPlayerScoreResult.getStatus().isSuccess() && isThisFirstRun && (loadPlayerScoreResult.getScore() == null || loadPlayerScoreResult.getScore().getRawScore() == 0)){
                    //first time user gets the initial score
                    setInitialScore();
                }
            }
        });
        // These branches exclude each other. A pending invitation takes priority over a pending
        // match, and the score check for finished matches runs only when neither is pending.
        if(getGameHelper().hasInvitation()) // opens app thru notification
        {
            showProgressDialog("Loading invitation...");
            PendingResult<TurnBasedMultiplayer.InitiateMatchResult> result =
                    Games.TurnBasedMultiplayer.acceptInvitation(getApiClient(), getGameHelper().getInvitationId());
            result.setResultCallback(new ResultCallback<TurnBasedMultiplayer.InitiateMatchResult>() {
                @Override
                public void onResult(TurnBasedMultiplayer.InitiateMatchResult result) {
                    processResult(result);
                }
            });

        } else if (getGameHelper().hasTurnBasedMatch()) { //clicked on notification
            // open the turn based match

            updateMatch(getGameHelper().getTurnBasedMatch());
        }else {
            //update elo score for previously finished games
            checkGamesForEloDiff();
        }
        // Registers the listener built in onResume, so invitations can be prompted while the app
        // is open.
        Games.Invitations.registerInvitationListener(getApiClient(), onInvitationReceivedListener);
        hideProgressDialog();
    }

    private void checkGamesForEloDiff() {
        // Loads matches in the their-turn, complete and my-turn groups. The returned result is
        // processed off the UI thread by ProcessLoadedMatchesTask.
        Games.TurnBasedMultiplayer.loadMatchesByStatus(getApiClient(),
                new int[] { TurnBasedMatch.MATCH_TURN_STATUS_THEIR_TURN,
                        TurnBasedMatch.MATCH_TURN_STATUS_COMPLETE,
                        TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN
                }).setResultCallback(
                new ResultCallback<TurnBasedMultiplayer.LoadMatchesResult>() {
                    @Override
                    public void onResult(final TurnBasedMultiplayer.LoadMatchesResult result) {
                        new ProcessLoadedMatchesTask().execute(result);

                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogout:
                // Signing out locks the drawer again and returns to the sign-in screen, matching
                // the state after onCreate.
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Login")
                        .setAction("User signs out")
                        .build());
                // logout
                ((DrawerLayout) findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                signOut();
                showFragment(SignInFragment.newInstance());
                break;
            default:
                break;
        }
    }


    private boolean checkStatusCode(TurnBasedMatch match, int statusCode) {
        // Returns true when the caller may continue. STATUS_OK continues silently, and a deferred
        // network operation continues with a toast because the action is stored for later. Each
        // listed error shows its warning and returns false. Unknown codes are only logged and also
        // return false. For example, STATUS_MATCH_ERROR_INACTIVE_MATCH shows the inactive-match
        // warning and makes processResult return early.
        switch (statusCode) {

            case GamesStatusCodes.STATUS_OK:
                return true;
            case GamesStatusCodes.STATUS_MULTIPLAYER_ERROR_NOT_TRUSTED_TESTER:
                showErrorMessage(match, statusCode, R.string.status_multiplayer_error_not_trusted_tester);
                break;
            case GamesStatusCodes.STATUS_MATCH_ERROR_ALREADY_REMATCHED:
                showErrorMessage(match, statusCode, R.string.match_error_already_rematched);
                break;
            case GamesStatusCodes.STATUS_NETWORK_ERROR_OPERATION_FAILED:
                showErrorMessage(match, statusCode, R.string.network_error_operation_failed);
                break;
            case GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED:
                showErrorMessage(match, statusCode, R.string.client_reconnect_required);
                break;
            case GamesStatusCodes.STATUS_INTERNAL_ERROR:
                showErrorMessage(match, statusCode, R.string.internal_error);
                break;
            case GamesStatusCodes.STATUS_MATCH_ERROR_INACTIVE_MATCH:
                showErrorMessage(match, statusCode, R.string.match_error_inactive_match);
                break;
            case GamesStatusCodes.STATUS_MATCH_ERROR_LOCALLY_MODIFIED:
                showErrorMessage(match, statusCode, R.string.match_error_locally_modified);
                break;
            case GamesStatusCodes.STATUS_NETWORK_ERROR_OPERATION_DEFERRED:
                Toast.makeText(this,
                        "Stored action for later.  (Please remove this toast before release.)",
                        Toast.LENGTH_SHORT).show();
                return true;
            default:
                Log.d(TAG, "Did not have warning or string to deal with: "
                        + statusCode);
        }
        return false;

    }

    public void showErrorMessage(TurnBasedMatch match, int statusCode,
                                 int stringId) {
        // Shows the string resource under a fixed warning title through showWarning.
        showWarning(getString(R.string.warning), getResources().getString(stringId));
    }

    @Override
    public ChessDuelTurn getTurnData() {
        return mTurnData;
    }

    @Override
    public void onNewMiniGameChosen(MiniGameType miniGameType) {
        // Each branch hands the same type it tested to initNewGame, so a type not listed here
        // leaves the turn data unchanged. The intro gets no pause and 0 ms, and it reads the round
        // number after initNewGame has run. The turn is then saved with this player as the next
        // participant, so the opponent does not get the turn before the mini-game is played.
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Match")
                .setAction("MiniGame chosen")
                .setLabel(miniGameType.toString())
                .build());
        showProgressDialog(getString(R.string.creating_game));

        if (miniGameType == MiniGameType.BoardMemorizer) {
            mTurnData.initNewGame(this, MiniGameType.BoardMemorizer);
        } else if (miniGameType == MiniGameType.SquareColor) {
            mTurnData.initNewGame(this, MiniGameType.SquareColor);
        } else if (miniGameType == MiniGameType.PositionMemorizer) {
            mTurnData.initNewGame(this, MiniGameType.PositionMemorizer);
        } else if (miniGameType == MiniGameType.CompareMaterial) {
            mTurnData.initNewGame(this, MiniGameType.CompareMaterial);
        } else if (miniGameType == MiniGameType.PieceLegalMoves) {
            mTurnData.initNewGame(this, MiniGameType.PieceLegalMoves);
        } else if (miniGameType == MiniGameType.PiecesAttacked) {
            mTurnData.initNewGame(this, MiniGameType.PiecesAttacked);
        }

        showFragment(MiniGameIntroFragment.newInstance(miniGameType, false, 0, mTurnData.getCurrentRoundNumber()));
        saveCurrentGameSamePlayer();
        hideProgressDialog();
    }

    @Override
    public void onStop() {
        // Every stop of the activity is logged as the user leaving the app.
        mTracker.send(new HitBuilders.EventBuilder().setCategory("App")
                .setAction("User left app")
                .build());
        super.onStop();
    }

    @Override
    public void onStartMiniGame(MiniGameType miniGameType) {
        // Opens the playable fragment for the type, with demo mode off. A type not listed shows
        // nothing.
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Match")
                .setAction("User starts MiniGame")
                .setLabel(miniGameType.toString())
                .build());

        if (miniGameType == MiniGameType.BoardMemorizer) {
            showFragment(BoardMemorizerFragment.newInstance(false));
        } else if (miniGameType == MiniGameType.SquareColor) {
            showFragment(SquareColorFragment.newInstance(false));
        } else if (miniGameType == MiniGameType.PositionMemorizer) {
            showFragment(PositionMemorizerFragment.newInstance(false));
        } else if (miniGameType == MiniGameType.CompareMaterial) {
            showFragment(CompareMaterialFragment.newInstance(false));
        } else if (miniGameType == MiniGameType.PieceLegalMoves) {
            showFragment(PieceLegalMovesFragment.newInstance(false));
        } else if (miniGameType == MiniGameType.PiecesAttacked) {
            showFragment(PiecesAttackedFragment.newInstance(false));
        }
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void showCroutonPerspective(ChessColor color) {
        // Shows a one-second centered banner naming the player's color. Black gets a light grey
        // background with black text, and White a dark background with white text. Any other value
        // shows nothing.
        if (color == ChessColor.Black) {
            Configuration croutonConfiguration = new Configuration.Builder().setDuration(1000).build();

            Style style = new Style.Builder()
                    .setBackgroundColorValue(getResources().getColor(R.color.grey_bright_80percent))
                    .setGravity(Gravity.CENTER_HORIZONTAL)
                    .setConfiguration(croutonConfiguration)
                    .setHeight((int) getResources().getDimension(R.dimen.dialog_show_current_color_height))
                    .setTextSize((int) getResources().getDimension(R.dimen.dialog_show_current_color_text_size))
                    .setTextColorValue(getResources().getColor(R.color.black))
                    .build();

            Crouton.makeText(this, getString(R.string.you_are_black), style).show();
        } else if (color == ChessColor.White) {
            Configuration croutonConfiguration = new Configuration.Builder().setDuration(1000).build();

            Style style = new Style.Builder()
                    .setBackgroundColorValue(getResources().getColor(R.color.black_80percent))
                    .setGravity(Gravity.CENTER_HORIZONTAL)
                    .setConfiguration(croutonConfiguration)
                    .setHeight((int) getResources().getDimension(R.dimen.dialog_show_current_color_height))
                    .setTextSize((int) getResources().getDimension(R.dimen.dialog_show_current_color_text_size))
                    .setTextColorValue(getResources().getColor(R.color.white))
                    .build();

            Crouton.makeText(this, getString(R.string.you_are_white), style).show();
        }
    }

    /**
     * Callers treat null as no screen. showFragment then always adds the new screen, onBackPressed
     * unwinds to Main, and the invitation listener shows no prompt.
     */
    public Fragment getTopFragmentOnBackStack(){
        // The last fragment in the manager's list counts as the top. A null or empty list is
        // caught and null is returned.
        Fragment lastFragmentOnStack = null;
        try {
            lastFragmentOnStack = getSupportFragmentManager().getFragments().get(
                    getSupportFragmentManager().getFragments().size()-1);
        }catch(NullPointerException | IndexOutOfBoundsException e){
            // do nothing
        }
        return lastFragmentOnStack;
    }

    public Fragment getForelastFragmentOnBackStack(){
        // Returns the second-to-last fragment in the manager's list. Any exception gives null; for
        // example, with one fragment the index is -1, and null is returned.
        Fragment forelastFragment = null;
        try {
            forelastFragment = getSupportFragmentManager().getFragments().get(
                    getSupportFragmentManager().getFragments().size()-2);
        }catch(Exception e){
        }
        return forelastFragment;
    }

    @Override
    public void onExitMiniGameOutro(boolean onExitStartChooseGameFragment) {
        // The stack is always unwound to the main screen first, so the next screen sits directly
        // above it. With the flag set and the match still open, the chooser follows. A finished
        // match shows the result screen whatever the flag. Otherwise the player stays on the main
        // screen.
        backToFragment(MainFragment.newInstance());
        //onExitStartChooseGameFragment can be false if user returns to this game triggered by a notification after a game outro screen already appeared a number of times
        if(onExitStartChooseGameFragment && !isMatchFinished()) {
            showFragment(ChooseMiniGameFragment.newInstance());
        }else if(isMatchFinished()) {
            showFragment(GameResultFragment.newInstance());
        }else{
            backToFragment(MainFragment.newInstance());

        }
    }

    @Override
    public MiniGame getCurrentMiniGame() {
        // The current mini-game is the last entry in the turn data's gameData.
        return getTurnData().gameData.getLast();
    }

    @Override
    public MiniGame getLastCompletedMiniGame() {
        return getTurnData().getLastCompletedMiniGame();
    }

    @Override
    public BoardMemorizerGame getBoardMemoGame() {
        // Each typed getter looks up the mini-game of its own type in the turn data and casts it
        // to the matching model class.
        return (BoardMemorizerGame) getTurnData().getMiniGame(MiniGameType.BoardMemorizer);
    }

    @Override
    public PositionMemorizerGame getPositionMemoGame() {
        return (PositionMemorizerGame) getTurnData().getMiniGame(MiniGameType.PositionMemorizer);
    }

    @Override
    public CompareMaterialGame getCompareMaterialGame() {
        return (CompareMaterialGame) getTurnData().getMiniGame(MiniGameType.CompareMaterial);
    }

    @Override
    public PieceLegalMovesGame getPieceLegalMovesGame() {
        return (PieceLegalMovesGame) getTurnData().getMiniGame(MiniGameType.PieceLegalMoves);
    }

    @Override
    public PiecesAttackedGame getPiecesAttackedGame() {
        return (PiecesAttackedGame) getTurnData().getMiniGame(MiniGameType.PiecesAttacked);
    }

    @Override
    public int getCurrentRoundNumber() {
        // Needs a loaded mTurnData.
        return mTurnData.getCurrentRoundNumber();
    }

    @Override
    public boolean isMatchFinished() {
        return mTurnData.isGameFinished();
    }

    @Override
    public void hideAppBarLayout(){
        // Slides each bar up by its own bottom coordinate, so it ends fully above the screen. For
        // example, a bottom of 168 px gives a translation of -168. GONE is set only when the
        // animation ends, so the layout gives up the space after the slide.
        appBarLayout.animate()
                .translationY(-appBarLayout.getBottom())
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        appBarLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .start();

        toolbar.animate()
                .translationY(-toolbar.getBottom())
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        toolbar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .start();
    }

    public void showFragment(ChessDuelFragment showFragment) {
        // Skips only a MainFragment that would sit on top of another MainFragment. Every other
        // screen is added, even if the same class is already on top.
        Fragment lastFragmentOnStack = getTopFragmentOnBackStack();
        //dont add main fragment twice
        if (!showFragment.getClass().getName().equals(MainFragment.class.getName()) || !(lastFragmentOnStack instanceof MainFragment)) {
            mTracker.setScreenName(showFragment.getClass().getName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());

            // Replaces the single content container and names the back-stack entry with the class
            // name. backToFragment finds entries by that name, so the two must stay in step.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content, showFragment);
            transaction.addToBackStack(showFragment.getClass().getName());
            transaction.commit();

            getFragmentManager().executePendingTransactions();

            // The app bar is hidden on every screen except the main screen and the five menu
            // screens listed here.
            if (!showFragment.getClass().getName().equals(MainFragment.class.getName())
                    && !showFragment.getClass().getName().equals(MiniGamesOverviewFragment.class.getName())
                    && !showFragment.getClass().getName().equals(AboutMeFragment.class.getName())
                    && !showFragment.getClass().getName().equals(FAQFragment.class.getName())
                    && !showFragment.getClass().getName().equals(CopyrightImagesFragment.class.getName())
                    && !showFragment.getClass().getName().equals(LibrariesFragment.class.getName())) {
                hideAppBarLayout();
            }

            //show ads
            if (showFragment instanceof MiniGameFragment || showFragment instanceof MiniGameIntroFragment) {
                hideBannerAd();
            } else {
                showBannerAd();
            }
            if(BuildConfig.BUILD_TYPE.equals("debug")){
                int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
                String backstack = "Size: "+ backStackEntryCount;
                for(int i =0; i < backStackEntryCount; i++){
                    backstack += "\n"+(i+1)+": "+getSupportFragmentManager().getBackStackEntryAt(i).getName();
                }
                LogHelper.log("backstack", backstack);
            }

        }
    }

    @Override
    public void setActionBarTitle(String title){
        // Sets the title on the support action bar installed in onCreate.
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void onEloWasSynced(int elo) {
        // Appends the score directly to the label string from resources.
        tvCurrentEloNavBar.setText(getString(R.string.current_elo)+elo);
    }

    public AdRequest getAdRequestTopBanner(){
        // Builds the request once and reuses it afterwards.
        if(adRequestTopBanner == null){
            createAdRequestTopBanner();
        }
        return adRequestTopBanner;
    }

    public void hideBannerAd(){
        // The banner is paused before it is hidden, and showBannerAd resumes it.
        adView.pause();
        adView.setVisibility(View.GONE);
    }

    public void showBannerAd(){
        // Acts only when the banner is not already visible, so repeated calls do not resume it
        // twice. It loads an ad only if no banner request has been built yet.
        if(adView.getVisibility() != View.VISIBLE) {
            adView.setVisibility(View.VISIBLE);
            adView.resume();
            if (adRequestTopBanner == null) {
                adView.loadAd(getAdRequestTopBanner());
            }
        }
    }

    public void backToFragment(Fragment fragmentIn){
        // Searches from the bottom of the stack for the first entry named like the fragment's
        // class (ignoring case) and pops every entry above it. For example, with SignIn, Main,
        // Choose, Intro and BoardMemorizer (count 5), Main is at index 1, so 5 - 2 = 3 entries are
        // popped. If no entry matches, nothing is popped.
        int popEm = 0;
        for(int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++){
            String nameCurrentEntry = getSupportFragmentManager().getBackStackEntryAt(i).getName();
            if(nameCurrentEntry.equalsIgnoreCase(fragmentIn.getClass().getName())){
                popEm = getSupportFragmentManager().getBackStackEntryCount() - (i+1);
                break;
            }
        }
        while(popEm >0){
            getSupportFragmentManager().popBackStackImmediate();
            popEm--;
        }
        // After unwinding, the banner follows the target screen: hidden for mini-games, shown
        // otherwise.
        if(fragmentIn instanceof MiniGameFragment){
            hideBannerAd();
        }else{
            showBannerAd();
        }
    }


    @Override
    public TurnBasedMatch getCurrentMatch() {
        return mMatch;
    }

    @Override
    public SquareColorGame getSquareColorGame() {
        return (SquareColorGame) getTurnData().getMiniGame(MiniGameType.SquareColor);
    }

    @Override
    public void onMiniGamePaused(MiniGame currentMiniGame, long timeLeftInMillis) {
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Match")
                .setAction("User paused app")
                .build());
        LogHelper.log("onMiniGamePaused");
        getTurnData().setCurrentMiniGamePause(timeLeftInMillis);
        getTurnData().setResultForCurrentMiniGame(currentMiniGame);
        String nextParticipantId = getMyParticipantId(mMatch);
        Games.TurnBasedMultiplayer.takeTurn(getApiClient(), mMatch.getMatchId(),
                mTurnData.persist(), nextParticipantId);
    }

    @Override
    public void onMiniGameFinished(MiniGame currentMiniGame, final boolean didUserCancelRound) {
        LogHelper.log("onMiniGameFinished");
        // The result is stored first, because the three branches below depend on it. A finished
        // match goes to onGameIsFinished, which scores and closes it. A cancelled round is either
        // cancelled or passed to the opponent. A normal finish saves the turn and then shows the
        // outro.
        showProgressDialog(getString(R.string.saving_results));

        mTurnData.setResultForCurrentMiniGame(currentMiniGame);
        String nextParticipantId = getMyParticipantId(mMatch);

        if (mTurnData.isGameFinished()) {
            LogHelper.log("game", "Game is finished");
            onGameIsFinished();
        } else if (didUserCancelRound) {
            LogHelper.log("game", "User did cancel round");

            // A cancel in round 1 by the match creator cancels the whole match without a callback,
            // so the progress dialog is hidden at once. Any later round, or a cancel by the
            // invitee, gives the turn to the opponent and then returns to the main screen.
            if (mTurnData.getCurrentRoundNumber() == 1 && mMatch.getCreatorId().equals(getCurrentPlayerParticipantId())) {
                Games.TurnBasedMultiplayer.cancelMatch(getApiClient(), mMatch.getMatchId());
                LogHelper.log("game", "Canceling match...");
                hideProgressDialog();
            } else {
                LogHelper.log("game", "Taking turn for it's the opponents turn then");
                Games.TurnBasedMultiplayer.takeTurn(getApiClient(), mMatch.getMatchId(), mTurnData.persist(), getNextParticipantId())
                        .setResultCallback(new ResultCallback<TurnBasedMultiplayer.UpdateMatchResult>() {
                            @Override
                            public void onResult(TurnBasedMultiplayer.UpdateMatchResult result) {
                                hideProgressDialog();
                                backToFragment(MainFragment.newInstance());
                            }
                        });
            }
        } else {

            // This branch runs only when isGameFinished is false, so isLastGameFinished alone
            // decides the next participant. If it is true, the turn is saved under this player's
            // own id; otherwise it goes to getNextParticipantId.
            boolean isNextPlayersTurn = !(mTurnData.isLastGameFinished() || mTurnData.isGameFinished());
            String nextId = nextParticipantId;
            if (isNextPlayersTurn) {
                nextId = getNextParticipantId();
                LogHelper.log("game", "Taking turn for it's the opponents turn then");
            }else{
                LogHelper.log("game", "Saving game for current player (taking turn)");
            }
            Games.TurnBasedMultiplayer.takeTurn(getApiClient(), mMatch.getMatchId(),
                    mTurnData.persist(), nextId).setResultCallback(new ResultCallback<TurnBasedMultiplayer.UpdateMatchResult>() {
                        @Override
                        public void onResult(TurnBasedMultiplayer.UpdateMatchResult result) {
                            if (!didUserCancelRound) {
                                showMiniGameOutro();
                            } else {
                                hideProgressDialog();
                            }
                        }
                    }
            );
        }
    }

    private void saveCurrentGameSamePlayer() {
        // Persists mTurnData while naming this player as the next participant, which saves the
        // data on the server without giving up the turn.
        Games.TurnBasedMultiplayer.takeTurn(getApiClient(), mMatch.getMatchId(),
                mTurnData.persist(), getMyParticipantId(mMatch));
    }

    @Override
    public String getCurrentPlayerId() {
        // Requires a connected Games client.
        return Games.Players.getCurrentPlayer(getApiClient()).getPlayerId();
    }

    @Override
    public String getCurrentPlayerParticipantId() {
        // Translates the player id into this match's participant id, so mMatch must be set.
        return mMatch.getParticipantId(getCurrentPlayerId());
    }

    @Override
    public String getOpponentParticipantId(){
        // Returns the first participant id that differs from this player's. Matches created here
        // have one opponent, so that is the opponent. With no other participant the result is an
        // empty string.
        String currentParticipantId = mMatch.getParticipantId(getCurrentPlayerId());
        String opponentParticipantId = "";
        for (String id : mMatch.getParticipantIds()) {
            if ((!id.equals(currentParticipantId))) {
                opponentParticipantId = id;
                return opponentParticipantId;
            }
        }
        return opponentParticipantId;
    }

    @Override
    public String getOpponentDisplayName(){
        String opponentDisplayName = "";
        // Any exception, such as no match or no such participant, leaves the name as an empty
        // string.
        try {
            opponentDisplayName = mMatch.getParticipant(getOpponentParticipantId()).getDisplayName();
        }catch(Exception e){
        }
        return opponentDisplayName;
    }

    public void handleFinishedGameByOpponent(){
        // The opponent has already written both end scores in onGameIsFinished. This player's
        // change is end minus start in its own role; for example, a creator with start 1200 and
        // end 1216 gains 16. The change is applied without a match id, and finishMatch without
        // data then completes the match for this player before the outro.
        String currentParticipantId = getMyParticipantId(mMatch);
        GameResult currentPlayerResult = mTurnData.getGameResultForParticipantId(currentParticipantId);
        LogHelper.log("handleFinishedGameByOpponent - current player: " + currentParticipantId+"\n Result: "+currentPlayerResult.toString());
        boolean isMatchCreator = mMatch.getCreatorId().equals(currentParticipantId);
        int elo = 0;
        if(isMatchCreator){
            elo = mTurnData.getScoreMatchCreatorOnMatchEnd() - mTurnData.getScoreMatchCreatorOnMatchStart();
        }else{
            elo = mTurnData.getScoreMatchInviteeOnMatchEnd() - mTurnData.getScoreMatchInviteeOnMatchStart();
        }
        changeEloCurrentPlayer(elo, "");
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Match")
                .setAction("Match is finished by opponent")
                .build());
        Games.TurnBasedMultiplayer.finishMatch(getApiClient(), mMatch.getMatchId());
        showMiniGameOutro();
    }

    public int updateScoreForFinishedGames(TurnBasedMatch matchIn){
        // Applies the end-minus-start change for this player's role in a finished match and
        // returns it, so callers can add the changes together. A NullPointerException, for example
        // from missing match data, gives 0 and changes nothing.
        try {
            String currentParticipantId = getMyParticipantId(matchIn);
            boolean isMatchCreator = matchIn.getCreatorId().equals(currentParticipantId);
            LogHelper.log("elo", "Updating score for finished games - currentPlayerId:" + currentParticipantId + " matchCreatorId:" + matchIn.getCreatorId());
            ChessDuelTurn matchTurn = ChessDuelTurn.unpersist(matchIn.getData());
            int elo = 0;
            if (isMatchCreator) {
                elo = matchTurn.getScoreMatchCreatorOnMatchEnd() - matchTurn.getScoreMatchCreatorOnMatchStart();
            } else {
                elo = matchTurn.getScoreMatchInviteeOnMatchEnd() - matchTurn.getScoreMatchInviteeOnMatchStart();
            }
            changeEloCurrentPlayer(elo, matchIn.getMatchId());
            return elo;
        }catch(NullPointerException npe){
            //match data can be missing
            LogHelper.log(npe.toString());
            return 0;
        }
    }

    public int updateScoreForExpiredOrLeftGames(boolean didCurrentPlayerLeaveOrExpire, TurnBasedMatch matchIn){
        // Scores a match that was left or expired. Nothing changes unless both start scores were
        // recorded.
        String currentParticipantId = getMyParticipantId(matchIn);
        boolean isMatchCreator = matchIn.getCreatorId().equals(currentParticipantId);
        LogHelper.log("elo", "Updating score for expired or left games - currentPlayerId:"+currentParticipantId+" matchCreatorId:"+matchIn.getCreatorId());


        try {
            ChessDuelTurn matchTurn = ChessDuelTurn.unpersist(matchIn.getData());
            int eloDiff = 0;
            // The Point puts this player's start score in x and the opponent's in y. A Defeat is
            // assumed if this player left or let the match expire, and a Win otherwise. The change
            // is the new x minus the old x; for example, if calculateNewEloValues returned x =
            // 1190 from a start of 1200, the change is -10.
            if (matchTurn.isEloMatchStartSetForBothPlayers()) {
                Point eloMatchStart;
                if (isMatchCreator) {
                    eloMatchStart = new Point(matchTurn.getScoreMatchCreatorOnMatchStart(), matchTurn.getScoreMatchInviteeOnMatchStart());
                } else {
                    eloMatchStart = new Point(matchTurn.getScoreMatchInviteeOnMatchStart(), matchTurn.getScoreMatchCreatorOnMatchStart());
                }
                Point newEloMatchEnd;
                if (didCurrentPlayerLeaveOrExpire) {
                    newEloMatchEnd = GameHelper.calculateNewEloValues(eloMatchStart, GameResult.Defeat);
                } else {
                    newEloMatchEnd = GameHelper.calculateNewEloValues(eloMatchStart, GameResult.Win);
                }
                eloDiff = newEloMatchEnd.x - eloMatchStart.x;
                changeEloCurrentPlayer(eloDiff, matchIn.getMatchId());
            }
            return eloDiff;
        }catch(NullPointerException npe){
            //match data can be missing
            LogHelper.log(npe.toString());
            return 0;
        }
    }

    @Override
    public void onExitGameResultFragment() {
        backToFragment(MainFragment.newInstance());
    }

    public void onGameIsFinished(){
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Match")
                .setAction("Match is finished by current player")
                .build());
        // The match is scored from the creator's side. The Point is (creator start, invitee
        // start), and the creator's result decides it; for an invitee, that is the opponent's
        // result. The x of the returned Point becomes the creator's end score and y the invitee's.
        String currentParticipantId = getMyParticipantId(mMatch);
        String opponentParticipantId = getOpponentParticipantId();
        GameResult currentPlayerResult = mTurnData.getGameResultForParticipantId(currentParticipantId);
        GameResult opponentResult = mTurnData.getGameResultForParticipantId(opponentParticipantId);
        LogHelper.log("onGameIsFinished - current player: " + currentParticipantId+"\n Result: "+currentPlayerResult.toString());

        boolean isMatchCreator = mMatch.getCreatorId().equals(currentParticipantId);
        GameResult matchCreatorResult;
        if(isMatchCreator){
            matchCreatorResult = currentPlayerResult;
        }else{
            matchCreatorResult = opponentResult;
        }
        Point eloValues = GameHelper.calculateNewEloValues(new Point(mTurnData.getScoreMatchCreatorOnMatchStart(),mTurnData.getScoreMatchInviteeOnMatchStart()), matchCreatorResult);

        //setting new elo scores match end
        mTurnData.setScoreMatchCreatorOnMatchEnd(eloValues.x);
        // Both end scores are written before persisting, so the opponent's
        // handleFinishedGameByOpponent can read its own change from the finished match data.
        mTurnData.setScoreMatchInviteeOnMatchEnd(eloValues.y);
        ParticipantResult currentPlayer;
        ParticipantResult otherPlayer;
        // A win or a defeat gives placings 1 and 2. Any other result is a tie with placing 1 for
        // both.
        if(currentPlayerResult == GameResult.Win){
            currentPlayer = new ParticipantResult(currentParticipantId, ParticipantResult.MATCH_RESULT_WIN, 1);
            otherPlayer = new ParticipantResult(opponentParticipantId, ParticipantResult.MATCH_RESULT_LOSS, 2);
        }else if(currentPlayerResult == GameResult.Defeat){
            currentPlayer = new ParticipantResult(currentParticipantId, ParticipantResult.MATCH_RESULT_LOSS, 2);
            otherPlayer = new ParticipantResult(opponentParticipantId, ParticipantResult.MATCH_RESULT_WIN, 1);
        }else{
            currentPlayer = new ParticipantResult(currentParticipantId, ParticipantResult.MATCH_RESULT_TIE, 1);
            otherPlayer = new ParticipantResult(opponentParticipantId, ParticipantResult.MATCH_RESULT_TIE, 1);
        }
        // This player's own change is end minus start in its own role, applied immediately. The
        // opponent applies its change when it loads the finished match.
        changeEloCurrentPlayer(isMatchCreator ? mTurnData.getScoreMatchCreatorOnMatchEnd() - mTurnData.getScoreMatchCreatorOnMatchStart():
            mTurnData.getScoreMatchInviteeOnMatchEnd() - mTurnData.getScoreMatchInviteeOnMatchStart(), "");
        List<ParticipantResult> rList = new LinkedList<>();
        rList.add(otherPlayer);
        rList.add(currentPlayer);
        // Closes the match with the final data and both participant results, then shows the outro
        // once the server answers.
        Games.TurnBasedMultiplayer.finishMatch(getApiClient(), mMatch.getMatchId(), mTurnData.persist(), rList).setResultCallback(new ResultCallback<TurnBasedMultiplayer.UpdateMatchResult>() {
            @Override
            public void onResult(TurnBasedMultiplayer.UpdateMatchResult result) {
                showMiniGameOutro();
            }
        });
    }

    @Override
    public void onMiniGameWithEvaluationNext() {
        showFragment(MiniGameOutroFragment.newInstance(false));
    }

    public void showMiniGameOutro() {
        // The debug build logs the match metadata and the score values first.
        if(BuildConfig.BUILD_TYPE.equalsIgnoreCase("debug")){
            LogHelper.log("eloMatch", "***persisting Match***");
            LogHelper.log("eloMatch", GameHelper.getMatchMetaData(mMatch));
            LogHelper.log("eloMatch", mTurnData.eloValuesToString());
            LogHelper.log("eloMatch", "-----------------------");
        }
        // When the count is divisible by 3 and the ad has loaded, the ad is shown, and the outro
        // follows in the ad's close listener. If the ad has not loaded, the outro is shown and the
        // count is not increased, so the next call tries again. For example: count 0 and loaded
        // shows the ad (count becomes 1), counts 1 and 2 show the outro directly, and at count 3
        // the ad is due again.
        if(indexForInterstitial % 3 == 0){
            if(interstitialMiniGameOutro.isLoaded()){
                hideProgressDialog();
                indexForInterstitial++;
                interstitialMiniGameOutro.show();
            }else{
                hideProgressDialog();
                showFragment(MiniGameOutroFragment.newInstance(false));
            }
        }else{
            indexForInterstitial++;
            hideProgressDialog();
            showFragment(MiniGameOutroFragment.newInstance(false));
        }
    }

    @Override
    public void onBackStackChanged() {
        // Builds the same one-line-per-entry summary as onBackPressed, but logs it in every build
        // type.
        String backstack = "Size: "+ getSupportFragmentManager().getBackStackEntryCount();
        for(int i =0; i < getSupportFragmentManager().getBackStackEntryCount(); i++){
            backstack += "\n"+(i+1)+": "+getSupportFragmentManager().getBackStackEntryAt(i).getName();
        }
        LogHelper.log("backstack", backstack);
    }

    @Override
    public void onSignInButtonClicked() {
        // Retries sign-in after a failure left the sign-in screen showing.
        beginUserInitiatedSignIn();
    }

    @Override
    public void showMiniGameDemo(MiniGameType miniGameType) {
        // Opens the same fragments as onStartMiniGame with demo mode on.
        // onUserExitsMiniGameDuringGamePlay relies on this to pop a demo without asking for
        // confirmation.
        if(miniGameType == MiniGameType.BoardMemorizer){
            showFragment(BoardMemorizerFragment.newInstance(true));
        }else if(miniGameType == MiniGameType.PositionMemorizer){
            showFragment(PositionMemorizerFragment.newInstance(true));
        }else if(miniGameType == MiniGameType.SquareColor){
            showFragment(SquareColorFragment.newInstance(true));
        }else if(miniGameType == MiniGameType.PiecesAttacked){
            showFragment(PiecesAttackedFragment.newInstance(true));
        }else if(miniGameType == MiniGameType.PieceLegalMoves){
            showFragment(PieceLegalMovesFragment.newInstance(true));
        }else if(miniGameType == MiniGameType.CompareMaterial){
            showFragment(CompareMaterialFragment.newInstance(true));
        }
    }

    /**
     * Shows a progress dialog on the UI thread, sums the score changes from the loaded matches in
     * the background, and then shows the result dialog back on the UI thread. The fields carry
     * values from doInBackground to onPostExecute.
     */
    private class ProcessLoadedMatchesTask extends AsyncTask<TurnBasedMultiplayer.LoadMatchesResult, Void, Void> {

        int eloDiff = 0;
        boolean eloUpdateByFinishedMatches = false;
        boolean eloUpdateByLeftExpiredMatches = false;

        @Override
        protected void onPreExecute() {
            showProgressDialog(getString(R.string.checking_match_updates));
        }

        @Override
        protected Void doInBackground(TurnBasedMultiplayer.LoadMatchesResult... params) {
            // Starts from the field's value of 0, so the sum covers only this load.
            eloDiff = processLoadedMatches(params[0], eloDiff, eloUpdateByFinishedMatches, eloUpdateByLeftExpiredMatches);
            // Only finished matches are scored there.
            eloUpdateByFinishedMatches = eloDiff != 0;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            handleUIForEloDiff(eloDiff, eloUpdateByFinishedMatches, eloUpdateByLeftExpiredMatches);
            hideProgressDialog();
        }
    }

    private int processLoadedMatches(TurnBasedMultiplayer.LoadMatchesResult result, int eloDiff, boolean eloUpdateByFinishedMatches, boolean eloUpdateByLeftExpiredMatches) {
        // Takes matches that are still in the my-turn list but have status complete and adds up
        // this player's score change from each. For example, two such matches with +12 and -8 give
        // 4 on top of the given eloDiff. The score is also applied per match by
        // updateScoreForFinishedGames.
        TurnBasedMatchBuffer finishedTurnMatches = result.getMatches().getMyTurnMatches();
        for (int i = 0; i < finishedTurnMatches.getCount(); i++) {
            TurnBasedMatch tempMatch = finishedTurnMatches.get(i);
            if (tempMatch.getStatus() == TurnBasedMatch.MATCH_STATUS_COMPLETE) {
                eloDiff += updateScoreForFinishedGames(tempMatch);
            }
        }
        TurnBasedMatchBuffer finishedMatches = result.getMatches().getCompletedMatches();
        // Three or more completed matches unlock the achievement.
        if (finishedMatches.getCount() >= 3) {
            unlockAchievement(getString(R.string.achievement_finish_three_matches));
        }
        return eloDiff;
    }

    private void handleUIForEloDiff(int eloDiff, boolean eloUpdateByFinishedMatches, boolean eloUpdateByLeftExpiredMatches) {
        // A dialog appears only for a positive total; a zero or negative total shows nothing. A
        // total of 4, for example, is shown as "+4". The message ends with the string matching the
        // flags that are set, and "check games" calls onCheckGamesClicked.
        if (eloDiff != 0) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            String eloText = (eloDiff > 0) ? "+" : "-";
            eloText += eloDiff;

            if (eloDiff > 0) {
                String msg = getString(R.string.your_score_has_changed) + " (" + eloText + "). ";
                if(eloUpdateByFinishedMatches && eloUpdateByLeftExpiredMatches){
                    msg += getString(R.string.matches_finished_left_expired);
                }else if(eloUpdateByFinishedMatches){
                    msg += getString(R.string.matches_finished);
                }else if(eloUpdateByLeftExpiredMatches){
                    msg += getString(R.string.matches_left_or_expired);
                }
                alertDialogBuilder.setTitle(R.string.elo_update)
                        .setMessage(msg);
                alertDialogBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                }).setPositiveButton(R.string.check_games, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onCheckGamesClicked();
                    }
                });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
            }
        }
    }
}
