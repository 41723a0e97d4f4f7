/*
 * Robolectric tests of the post screen. They cover opening a post from the feed, its related
 * posts, the share buttons, the chat icon on two screens, the fallback for an unparsable date, and
 * images in recycled related rows. Most tests start the app and tap the first feed row through
 * openFirstPost.
 */
package py.chena.radio1000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PostTest extends AppTestBase {

    PostActivity openFirstPost() throws Exception {
        MainActivity main = startApp();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.list);
        waitFor(() -> list.getChildCount() > 0);
        // A row click only records the start of PostActivity; open then builds the activity from
        // that intent.
        list.getChildAt(0).performClick();
        return open(PostActivity.class);
    }

    /** J3: a tapped post shows its title, date, image, body URL and related posts. */
    @Test
    public void tappingAPostOpensItsScreen() throws Exception {
        final PostActivity post = openFirstPost();
        assertEquals("La Albirroja convoca a sus jugadores para las eliminatorias", post.titleView.getText().toString());
        assertTrue(post.datePost.getText().toString().startsWith("Dec 13, 2026"));
        assertTrue(post.datePost.getText().toString().endsWith(" hs."));
        // The WebView shadow only records the last URL loaded, which carries the post's id 112.
        assertEquals("https://www.news-portal.example/apps/post_id.php?id=112", shadowOf(post.content).getLastLoadedUrl());
        // The post image is a plain BitmapDrawable here, unlike the feed rows' RoundedDrawable.
        waitFor(() -> post.imagePost.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) post.imagePost.getDrawable()).getBitmap().getWidth() == 160);
        waitFor(() -> post.listAdapter != null && post.recyclerView.getChildCount() == 3);
        // No related post may be the open post itself.
        for (Post related : post.listPosts) assertNotEquals("112", related.getId());
    }

    /** J4: a tapped related post opens that post's screen. */
    @Test
    public void tappingARelatedPostOpensIt() throws Exception {
        final PostActivity post = openFirstPost();
        waitFor(() -> post.recyclerView.getChildCount() == 3);
        // Tapping the first related row starts another PostActivity, whose title and body URL must
        // match that related post.
        post.recyclerView.getChildAt(0).performClick();
        PostActivity related = open(PostActivity.class);
        assertEquals(post.listPosts.get(0).getTitle(), related.titleView.getText().toString());
        assertEquals("https://www.news-portal.example/apps/post_id.php?id=" + post.listPosts.get(0).getId(),
                shadowOf(related.content).getLastLoadedUrl());
    }

    /** J5: each share button offers the post's link to its app. */
    @Test
    public void shareButtonsSendTheLinkToEachApp() throws Exception {
        PostActivity post = openFirstPost();
        int[] buttons = {R.id.share_facebook, R.id.share_whatsapp, R.id.share_twitter};
        // Expected target packages, paired by index with the buttons above.
        String[] apps = {"com.facebook.katana", "com.whatsapp", "com.twitter.android"};
        for (int i = 0; i < buttons.length; i++) {
            click(post, buttons[i]);
            // Each click leaves one chooser on the started-activity queue. Popping it keeps each
            // loop's check tied to its own click.
            Intent chooser = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The chooser wraps the real ACTION_SEND intent, which carries the target package and
            // the post's link with a utm_source parameter.
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(apps[i], send.getPackage());
            assertEquals("https://www.news-portal.example/noticia/112?utm_source=app_android", send.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    /** J6: the toolbar's WhatsApp icon opens a chat with the station, or says WhatsApp is missing. */
    @Test
    public void whatsappIconMessagesTheStation() throws Exception {
        PostActivity post = openFirstPost();
        // A MainActivity built directly, so one loop can check the icon on both screens.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Activity screen : new Activity[] {main, post}) {
            click(screen, R.id.ws_comunicate);
            Intent chat = shadowOf(app).getNextStartedActivity();
            assertEquals("com.whatsapp.Conversation", chat.getComponent().getClassName());
            assertEquals(Intent.ACTION_SEND, chat.getAction());
            assertTrue(chat.getStringExtra("jid").endsWith("@s.whatsapp.net"));
        }
        // From here Robolectric throws ActivityNotFoundException for intents that nothing
        // resolves, so each click must show a toast naming that exception.
        shadowOf(app).checkActivities(true);
        for (Activity screen : new Activity[] {main, post}) {
            // Resetting first makes the latest toast the one from this click.
            ShadowToast.reset();
            click(screen, R.id.ws_comunicate);
            assertTrue(ShadowToast.getTextOfLatestToast().contains("ActivityNotFoundException"));
        }
    }

    /** A date that doesn't parse shows as now: on the post screen and in a list row. */
    @Test
    public void unreadableDateShowsAsNow() throws Exception {
        // "ayer" is not in the yyyy-MM-dd HH:mm form, so the screen must fall back to the current
        // time.
        Intent intent = new Intent(app, PostActivity.class).putExtra("id", "112").putExtra("date", "ayer")
                .putExtra("title", "T").putExtra("image", "https://www.emisora.example/imagenes/112.png");
        PostActivity post = Robolectric.buildActivity(PostActivity.class, intent).setup().get();
        // Today's date in the medium format that the screen's date text is expected to begin with.
        String today = DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date());
        assertTrue(post.datePost.getText().toString().startsWith(today));

        Post undated = new Post();
        undated.date = "ayer";
        undated.image = "https://www.emisora.example/imagenes/112.png";
        HomeRecyclerViewAdapter<Post> adapter = new HomeRecyclerViewAdapter<>(Collections.singletonList(undated), null, post);
        ItemViewHolder row = (ItemViewHolder) adapter.onCreateViewHolder(new FrameLayout(post), 0);
        adapter.onBindViewHolder(row, 0);
        // Falling back to now makes the relative time zero minutes.
        assertEquals("0 minutes ago", row.mDate.getText().toString());
    }

    /** A recycled related row shows its new post's image, not the answer for its old post. */
    @Test
    public void recycledRelatedRowKeepsItsNewImage() throws Exception {
        List<Post> posts = twoPosts("related");
        // The same check as the feed's, for the related-posts adapter.
        reboundRowKeepsItsImage(new RelacionadosViewAdapter<>(posts, null, app), posts);
    }
}
