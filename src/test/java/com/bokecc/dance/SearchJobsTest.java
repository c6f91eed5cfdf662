/*
 * Drives the search screen, its history and suggestions, the related-users list and the result
 * grid through scripted steps against the mock server. A search types into the field and then
 * sends the IME action; results are counted from the grid's adapter less its header row. Tests
 * check what is shown, which toasts appear and how many requests of each kind were sent. History
 * tests rely on the history kept across visits, with five keys shown before a more link.
 */
package com.bokecc.dance;

import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bokecc.dance.activity.LoginActivity;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.activity.SearchActivity2;
import com.bokecc.dance.activity.SearchMoreActivity;
import com.bokecc.dance.activity.UserProfileActivity;
import com.bokecc.dance.player.DancePlayActivity;
import com.ixdatia.datasdk.model.Videoinfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The search screen, its history and suggestions, the related users, and the category grid. */
public class SearchJobsTest extends AppHost {

    private EditText field() {
        return (EditText) find("edittext");
    }

    /** The results shown in the grid (the grid's rows but its header). */
    private int results() {
        // The grid's first row is a header: an item count of 6 means 5 results.
        return ((RecyclerView) find("rcv_search_result")).getAdapter().getItemCount() - 1;
    }

    private void search(String text) {
        step("type edittext " + text);
        // Typing alone only updates the suggestions; the IME action runs the search.
        step("ime edittext");
    }

    private void openSearchFromHome() {
        startApp();
        step("tap float_search");
        assertTrue(top() instanceof SearchActivity2);
    }

    @Test
    public void suggestionsFollowTheTextAndATappedOneIsSearched() {
        openSearchFromHome();
        step("type edittext 舞");
        assertTrue(find("ll_search_sug").isShown());
        assertTrue(texts().contains("阳光舞队"));
        assertTrue(texts().contains("星光舞蹈团"));
        // Reads the shared server's whole request log, not only this test's.
        assertTrue(server.requests().contains("search/suggest_overall"));

        step("tap 阳光舞队");
        assertFalse(find("ll_search_sug").isShown());
        // A tapped suggestion fills the field and is searched.
        assertEquals("阳光舞队", field().getText().toString());
        assertTrue(texts().contains("小苹果 分解教学"));

        // clearing the text brings the history back, with the searched suggestion in it
        step("type edittext");
        assertFalse(find("rcv_search_result").isShown());
        assertTrue(find("lv_search_recommend").isShown());
        assertTrue(texts().contains("阳光舞队"));

        // a user's key in the history opens that user's space
        step("tap 阳光舞队");
        assertTrue(top() instanceof UserProfileActivity);
        // The history key opens the space with the user's id in its int uid extra.
        assertEquals(1002, top().getIntent().getIntExtra("uid", 0));
    }

    @Test
    public void suggestionsThatFailToLoadSayLoadingFailed() {
        openSearchFromHome();
        step("offline");
        step("type edittext 舞");
        // With the network off, the suggestion request fails and a toast says so.
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theButtonSearchesTheHintAndTheDefaultHintOnlyWarns() {
        openSearchFromHome();
        String hint = field().getHint().toString();
        assertFalse(hint.isEmpty());
        step("tap tv_search");
        // An empty field searches the hint text, which is copied into the field.
        assertEquals(hint, field().getText().toString());
        assertTrue(results() > 0);

        // opened with no keyword the field shows the default hint: nothing is searched
        step("start com.bokecc.dance.activity.SearchActivity2");
        // Counted before the tap, so the check below shows no new search.
        int searches = count("search/all_video");
        step("tap tv_search");
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertEquals(searches, count("search/all_video"));
    }

    @Test
    public void resultsHighlightTheKeywordAndPageUntilAShortPage() {
        openSearchFromHome();
        search("舞");
        assertEquals(5, results());
        RecyclerView grid = (RecyclerView) find("rcv_search_result");
        TextView title = (TextView) grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_des);
        Spanned spanned = (Spanned) title.getText();
        // The keyword in the first result's title carries exactly one colour span.
        assertEquals(1, spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class).length);

        step("scroll rcv_search_result 4");
        int shown = results();
        assertTrue(shown > 5);
        // full pages go on, the first short page ends the paging
        assertEquals(shown / 5 + 1, count("search/all_video"));
        step("scroll rcv_search_result 2");
        // A further scroll after the short page sends no request.
        assertEquals(shown / 5 + 1, count("search/all_video"));
        assertEquals(shown, results());
    }

    @Test
    public void historyShowsFiveThenMoreAndKeepsAcrossVisits() {
        openSearchFromHome();
        for (String key : new String[]{"小苹果", "荷塘", "套马", "蒙古", "颈椎", "太极"}) {
            search(key);
        }
        step("back");
        assertTrue(texts().contains("更多搜索历史"));
        // Six keys were searched and five are shown, so the oldest is behind the more link.
        assertFalse(texts().contains("小苹果"));

        // one key deleted; a new search after it is shown at the top of the five
        step("tap imgDelete");
        assertFalse(texts().contains("太极"));
        search("水兵");
        step("back");
        // The first history row holds the newest key.
        assertEquals("水兵", ((TextView) find("tvname")).getText().toString());
        step("tap 更多搜索历史");
        assertTrue(texts().contains("小苹果"));
        // Once the full history is shown, the more link is gone.
        assertFalse(texts().contains("更多搜索历史"));

        // the history survives leaving the screen
        step("back");
        assertTrue(top() instanceof MainActivity);
        step("tap float_search");
        assertTrue(texts().contains("水兵"));
        assertTrue(texts().contains("颈椎"));
        assertFalse(texts().contains("太极"));

        step("tap 清空");
        assertTrue(texts().contains("暂无搜索历史"));
        step("back");
        step("tap float_search");
        // Clearing the history lasts after leaving the screen and coming back.
        assertTrue(texts().contains("暂无搜索历史"));
    }

    @Test
    public void aKeySearchedAfterDeletesShowsAtOnce() {
        openSearchFromHome();
        for (String key : new String[]{"小苹果", "荷塘", "套马", "蒙古", "颈椎", "太极", "水兵"}) {
            search(key);
        }
        step("back");
        // two of the five rows deleted: three are shown
        step("tap imgDelete");
        step("tap imgDelete");
        search("广场");
        step("back");
        // The new key is still shown at the top right after two deletes.
        assertEquals("广场", ((TextView) find("tvname")).getText().toString());
    }

    @Test
    public void aResultOpensThePlayerWithThatVideo() {
        openSearchFromHome();
        search("水兵舞");
        step("tap 水兵舞 基础步伐");
        assertTrue(top() instanceof DancePlayActivity);
        Videoinfo video = (Videoinfo) top().getIntent().getSerializableExtra("videoinfo");
        // The player receives the tapped result's video object in its videoinfo extra.
        assertEquals("A1B2C3D4E5F60004", video.vid);
    }

    @Test
    public void backClearsTheTextFirstThenCloses() {
        openSearchFromHome();
        search("小苹果");
        step("back");
        assertTrue(top() instanceof SearchActivity2);
        // The first back only empties the field and hides the results.
        assertEquals("", field().getText().toString());
        assertFalse(find("rcv_search_result").isShown());
        step("back");
        assertTrue(top() instanceof MainActivity);
    }

    @Test
    public void relatedUsersPageAndFollowAfterLogin() {
        // Opened directly, without startApp, with the keyword passed as search_key.
        step("start com.bokecc.dance.activity.SearchMoreActivity search_key=舞");
        assertTrue(top() instanceof SearchMoreActivity);
        ListView list = (ListView) find("lv_search_more");
        assertEquals(5, list.getAdapter().getCount());
        step("scroll lv_search_more 3");
        int users = list.getAdapter().getCount();
        assertTrue(users > 5);
        // Five users a page: the same rule as the grid gives the number of user requests.
        assertEquals(users / 5 + 1, count("search/user"));

        // following needs an account: the login screen first, then the row turns over
        step("tap 关注");
        assertEquals("请先登录，才可以关注TA哦", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof LoginActivity);
        step("type edtphone 13800000004");
        step("type edtpsd wang1004");
        step("tap tvSubmit");
        assertTrue(top() instanceof SearchMoreActivity);
        // After login the app returns to the list and the pending follow goes through.
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertTrue(texts().contains("已关注"));

        // a new list reads the follow state from the server
        step("start com.bokecc.dance.activity.SearchMoreActivity search_key=舞蹈小燕");
        assertTrue(texts().contains("已关注"));
        step("tap 已关注");
        assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
        // Unfollowing switches the button back to follow.
        assertTrue(texts().contains("关注"));
        step("tap 舞蹈小燕");
        assertTrue(top() instanceof UserProfileActivity);
    }
}
