/*
 * Robolectric tests that drive the whole app through AppDriver, one player name per run, and use
 * GamesServer.get() to act as the other player by creating matches and taking turns. Each test
 * starts from AppDriver.resetApp, then alternates a user action (a click, a menu selection, a
 * dialog button) with AppDriver.idle before asserting on the top fragment of the back stack, view
 * texts, dialogs, server state or the intents the activity started. findText locates buttons by
 * their visible string, so the tests follow the app's string resources rather than view ids where
 * no id is used. Driver instances are stopped and restarted within a test to check what survives a
 * restart.
 */
package com.obralia.chessduel;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.games.GamesServer;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.obralia.chessduel.enums.MiniGameType;
import com.obralia.chessduel.fragments.AboutMeFragment;
import com.obralia.chessduel.fragments.CopyrightImagesFragment;
import com.obralia.chessduel.fragments.FAQFragment;
import com.obralia.chessduel.fragments.LibrariesFragment;
import com.obralia.chessduel.fragments.MainFragment;
import com.obralia.chessduel.fragments.MiniGameFragment;
import com.obralia.chessduel.fragments.MiniGameIntroFragment;
import com.obralia.chessduel.fragments.MiniGamesOverviewFragment;
import com.obralia.chessduel.fragments.SignInFragment;
import com.obralia.chessduel.fragments.minigames.SquareColorFragment;
import com.obralia.chessduel.helper.PreferencesHelper;
import com.obralia.chessduel.models.ChessDuelTurn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1-3 and 21-23: start and sign-in, the main screen, invitations, the drawer, and what the
 * app does throughout (banner, analytics).
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test so each one starts from the state AppDriver.resetApp sets up
        // instead of the preferences, dialogs or server state an earlier test left behind.
        AppDriver.resetApp();
    }

    /**
     * Lock mode of the start-side drawer. The tests read LOCK_MODE_LOCKED_CLOSED as the signed-out
     * state and LOCK_MODE_UNLOCKED as signed in.
     */
    private static int drawerLock(AppDriver driver) {
        return ((DrawerLayout) driver.activity.findViewById(R.id.drawer_layout)).getDrawerLockMode(Gravity.START);
    }

    /**
     * The drawer's NavigationView: its menu holds the items passed to onNavigationItemSelected,
     * and header view 0 holds the logout button.
     */
    private static NavigationView nav(AppDriver driver) {
        return driver.activity.findViewById(R.id.nav_view);
    }

    /**
     * Depth-first search for the first TextView (buttons included, as Button extends TextView)
     * whose whole text equals text exactly, children visited in index order. Returns null when
     * nothing matches, so a caller that clicks the result fails with NullPointerException if the
     * string is not on screen.
     */
    static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aFailedSignInShowsTheSignInScreenWhoseButtonSignsInAgainAndLogoutSignsOut() {
        // Starting as "nobody" must end on the sign-in screen with the drawer locked closed, and
        // the banner view must already exist there.
        AppDriver driver = AppDriver.start("nobody");
        assertTrue(driver.top() instanceof SignInFragment);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLock(driver));
        assertNotNull(driver.activity.findViewById(R.id.avTopMain));

        // The system property picks the player for the next sign-in, so the sign_in button click
        // below signs in as bob, shown as "Bob" in the drawer header.
        System.setProperty(GamesServer.PROPERTY_PLAYER, "bob");
        findText(driver.activity.getWindow().getDecorView(), driver.activity.getString(R.string.sign_in)).performClick();
        AppDriver.idle();
        assertTrue(driver.top() instanceof MainFragment);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawerLock(driver));
        assertEquals("Bob", ((TextView) driver.activity.findViewById(R.id.tvUser)).getText().toString());

        // Logout must both sign out, so isSignedIn is false, and return to the sign-in screen with
        // the drawer locked again.
        nav(driver).getHeaderView(0).findViewById(R.id.btnLogout).performClick();
        AppDriver.idle();
        assertTrue(driver.top() instanceof SignInFragment);
        assertFalse(driver.activity.isSignedIn());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLock(driver));
    }

    @Test
    public void theMainScreenShowsANewPlayersEloAndSyncsItWithThePreferences() {
        AppDriver driver = AppDriver.start("alice");
        // A new player starts at 1200: the text, the stored preference and the leaderboard score
        // must all agree.
        assertEquals("Elo: 1200", ((TextView) driver.activity.findViewById(R.id.tvCurrentElo)).getText().toString());
        assertEquals(1200, PreferencesHelper.getInstance(driver.activity).getCurrentElo());
        assertEquals(Long.valueOf(1200), GamesServer.get().getScore("alice", MatchTest.LEADERBOARD));
        // Pins both the version name and the version code, so this assertion must change with
        // every release.
        assertEquals("Version 1.1.13 (15)", ((TextView) driver.activity.findViewById(R.id.tvVersion)).getText().toString());

        // welcome dialog: OK opens the drawer, and it is not shown again
        AppDriver.dialogTitled(driver.activity.getString(R.string.welcome)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draws a few frames so the drawer's opening can finish before isDrawerOpen is checked.
        driver.drawFrames(3);
        assertTrue(((DrawerLayout) driver.activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        driver.click(R.id.tvRank);
        assertEquals(driver.activity.getString(R.string.rank_message), MatchTest.messageOfLastDialog());
        driver.stop();

        // a higher Elo in the preferences is written back to the snapshot; max Elo and rank come
        // from the leaderboard
        PreferencesHelper.getInstance(driver.activity).setCurrentElo(1250);
        // Clears Robolectric's record of shown dialogs, so the null check below sees only dialogs
        // of the second start and not the welcome dialog from the first.
        org.robolectric.shadows.ShadowDialog.reset();
        driver = AppDriver.start("alice");
        driver.drawFrames(10);
        assertNull(AppDriver.dialogTitled(driver.activity.getString(R.string.welcome)));
        // The preference value 1250 beats the 1200 of the earlier run and is the Elo shown in the
        // drawer.
        assertEquals("Elo: 1250", ((TextView) driver.activity.findViewById(R.id.tvCurrentEloNavBar)).getText().toString());
        assertEquals("Max Elo: 1200", ((TextView) driver.activity.findViewById(R.id.tvMaxElo)).getText().toString());
        assertEquals("#1", ((TextView) driver.activity.findViewById(R.id.tvRank)).getText().toString());
        driver.stop();
        // With 0 in the preferences the next start still shows 1250, so that value must have come
        // from the snapshot written back on the previous start.
        PreferencesHelper.getInstance(driver.activity).setCurrentElo(0);
        driver = AppDriver.start("alice");
        assertEquals("Elo: 1250", ((TextView) driver.activity.findViewById(R.id.tvCurrentElo)).getText().toString());
        driver.stop();

        // deleting the snapshot: the preferences' Elo is restored from there on the next start
        driver = AppDriver.start("alice");
        driver.click(R.id.btnDeleteSnapshot);
        // After deleting, no snapshot named "chessduel_elo" is left on the server for alice.
        assertNull(GamesServer.get().loadSnapshot("alice", "chessduel_elo"));
    }

    @Test
    public void waitingMatchesShowASnackbarWhoseActionOpensTheInbox() {
        String matchId = GamesServer.get().createMatch("bob", Collections.singletonList("alice")).getMatchId();
        // Bob's turn leaves a match waiting for alice before she starts, which is what raises the
        // snackbar.
        GamesServer.get().takeTurn("bob", matchId, new ChessDuelTurn().persist(), "p_1");
        AppDriver driver = AppDriver.start("alice");
        // The action is looked up by its "show" text, and the snackbar text is checked separately;
        // clicking must start the games inbox for a result.
        View action = findText(driver.activity.getWindow().getDecorView(), driver.activity.getString(R.string.show));
        assertNotNull(findText(driver.activity.getWindow().getDecorView(), driver.activity.getString(R.string.new_game_updates)));
        action.performClick();
        assertEquals("com.google.android.gms.games.SHOW_INBOX", shadowOf(driver.activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void anInvitationOpensADialogWhoseYesAcceptsIt() {
        // Bob is running before the invitation exists, so it arrives as an event in the live app
        // and opens a dialog.
        AppDriver bob = AppDriver.start("bob");
        String matchId = GamesServer.get().createMatch("alice", Collections.singletonList("bob")).getMatchId();
        GamesServer.get().takeTurn("alice", matchId, new ChessDuelTurn().persist(), "p_2");
        AppDriver.idle();
        assertEquals(bob.activity.getString(R.string.new_invitation),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        AppDriver.tapDialog(DialogInterface.BUTTON_POSITIVE);
        // Accepting makes it bob's turn and moves him straight to choosing a mini game.
        assertEquals(TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN, GamesServer.get().getMatch("bob", matchId).getTurnStatus());
        assertTrue(bob.top() instanceof com.obralia.chessduel.fragments.ChooseMiniGameFragment);

        String second = GamesServer.get().createMatch("alice", Collections.singletonList("bob")).getMatchId();
        bob.stop();
        bob = AppDriver.start("bob");
        // The turn is taken only after bob's restart, so the second invitation also reaches the
        // running app; declining with the negative button leaves him no invited matches.
        GamesServer.get().takeTurn("alice", second, new ChessDuelTurn().persist(), "p_1");
        AppDriver.idle();
        AppDriver.tapDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(GamesServer.get().loadMatches("bob", TurnBasedMatch.MATCH_TURN_STATUS_INVITED).isEmpty());
    }

    @Test
    public void startingFromAnInvitationAcceptsIt() {
        String matchId = GamesServer.get().createMatch("alice", Collections.singletonList("bob")).getMatchId();
        GamesServer.get().takeTurn("alice", matchId, new ChessDuelTurn().persist(), "p_1");
        // Passes the match id the way a launch from an invitation notification would, under
        // Multiplayer.EXTRA_INVITATION. Accepting here leaves the turn with the other side, and
        // the app says so with not_your_turn.
        AppDriver bob = AppDriver.start("bob", new Intent().putExtra(Multiplayer.EXTRA_INVITATION, matchId));
        assertEquals(TurnBasedMatch.MATCH_TURN_STATUS_THEIR_TURN, GamesServer.get().getMatch("bob", matchId).getTurnStatus());
        assertEquals(bob.activity.getString(R.string.not_your_turn), MatchTest.messageOfLastDialog());
    }

    @Test
    public void theDrawerOpensItsScreensAndIntents() {
        AppDriver driver = AppDriver.start("alice");
        // Pairs of drawer menu id and the fragment class that must be on top after selecting it.
        // The last pair leaves the mini games overview on top for the list checks below.
        Object[][] screens = {{R.id.nav_faq, FAQFragment.class}, {R.id.nav_about, AboutMeFragment.class},
                {R.id.nav_copyright_img, CopyrightImagesFragment.class}, {R.id.nav_libs, LibrariesFragment.class},
                {R.id.nav_minigames, MiniGamesOverviewFragment.class}};
        for (Object[] screen : screens) {
            driver.activity.onNavigationItemSelected(nav(driver).getMenu().findItem((Integer) screen[0]));
            AppDriver.idle();
            assertEquals(screen[1], driver.top().getClass());
        }
        // The overview's root view is a ListView with one row per mini game: 6 rows, a count that
        // changes when a game is added.
        ListView list = (ListView) driver.top().getView();
        assertEquals(6, list.getAdapter().getCount());
        // Clicks the row at SquareColor's ordinal, which relies on the list following the enum
        // order; the opened game must run in demo mode.
        list.performItemClick(list, MiniGameType.SquareColor.ordinal(), 0);
        AppDriver.idle();
        assertTrue(((MiniGameFragment) driver.top()).isDemoMode);
        assertTrue(driver.top() instanceof SquareColorFragment);

        // Menu ids are stored as strings to sit in one String array with the expected action, then
        // parsed back below.
        String[][] intents = {{"" + R.id.nav_leaderboard, "com.google.android.gms.games.SHOW_LEADERBOARD"},
                {"" + R.id.nav_achievements, "com.google.android.gms.games.SHOW_ACHIEVEMENTS"},
                {"" + R.id.nav_share, Intent.ACTION_CHOOSER}, {"" + R.id.nav_send, Intent.ACTION_CHOOSER},
                {"" + R.id.nav_rate, Intent.ACTION_VIEW}};
        for (String[] item : intents) {
            driver.activity.onNavigationItemSelected(nav(driver).getMenu().findItem(Integer.parseInt(item[0])));
            // getNextStartedActivity removes the intent it returns, so each item must start its
            // own activity; an item that starts none gives null and a NullPointerException here.
            assertEquals(item[1], shadowOf(driver.activity).getNextStartedActivity().getAction());
        }
        driver.activity.onNavigationItemSelected(nav(driver).getMenu().findItem(R.id.nav_about));
        AppDriver.idle();
        findText(driver.top().getView(), driver.activity.getString(R.string.contact)).performClick();
        Intent email = shadowOf(driver.activity).getNextStartedActivity();
        // Contact opens a chooser whose wrapped intent, under EXTRA_INTENT, is an ACTION_SEND
        // email.
        assertEquals(Intent.ACTION_SEND, ((Intent) email.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void theBannerHidesDuringMiniGamesAndScreensAreTracked() {
        // Clears the log so the tracking check below only sees hits of this test.
        ShadowLog.clear();
        AppDriver driver = MatchTest.newMatchAgainstBob();
        // The banner shows on the match screen and must hide from the mini game intro onward,
        // staying hidden after Play.
        assertEquals(View.VISIBLE, driver.activity.findViewById(R.id.avTopMain).getVisibility());
        driver.activity.onNewMiniGameChosen(MiniGameType.BoardMemorizer);
        AppDriver.idle();
        assertTrue(driver.top() instanceof MiniGameIntroFragment);
        assertEquals(View.GONE, driver.activity.findViewById(R.id.avTopMain).getVisibility());
        driver.click(R.id.btnPlay);
        assertEquals(View.GONE, driver.activity.findViewById(R.id.avTopMain).getVisibility());
        boolean tracked = false;
        // Screen hits are found through the "Tracker" log tag; any message naming the intro
        // fragment's class counts.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
            tracked |= item.msg.contains("screen=" + MiniGameIntroFragment.class.getName());
        }
        assertTrue(tracked);
    }
}
