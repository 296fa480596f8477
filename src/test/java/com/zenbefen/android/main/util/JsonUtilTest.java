/*
 * Checks that the app's JSON parsers turn server text into beans, run under Robolectric so that
 * Android's org.json classes work in a JVM test. Each test builds a JSON string, passes it to one
 * JsonUtil or UserContext call and asserts on the fields read back. The user test calls
 * UserContext.save and then getUser, so it relies on state kept between those two calls.
 */
package com.zenbefen.android.main.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenbefen.android.main.bean.NewsDetailBean;
import com.zenbefen.android.main.bean.SeekHelpBean;
import com.zenbefen.android.main.file.UserContext;
import com.zenbefen.android.main.file.UserInfo;
import com.zenbefen.android.main.bean.NewsBean;
import com.zenbefen.android.main.bean.WeatherBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The parsing rules the list, article, account, weather and seek-help jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

    private static final String PIC = "{\"host\":\"http://h/\",\"dir\":\"img/\",\"filepath\":\"2014/05/\",\"filename\":\"a.png\"}";

    @Test
    public void newsListKeepsImagesAndSlideFlag() {
        // The second entry has only id, title and is_slide, so parsing must cope with missing
        // image and module keys.
        List<NewsBean> list = JsonUtil.getNewsBeanList(null, "[{\"id\":\"1\",\"title\":\"t1\",\"is_slide\":\"1\",\"module_id\":\"news\","
                + "\"indexpic\":" + PIC + ",\"child_datas\":[" + PIC + "," + PIC + "]},{\"id\":\"2\",\"title\":\"t2\",\"is_slide\":\"0\"}]");
        assertEquals(2, list.size());
        // An is_slide of "1" reads as true and "0" reads as false.
        assertTrue(list.get(0).isSlide());
        assertFalse(list.get(1).isSlide());
        assertEquals("http://h/img/2014/05/a.png", list.get(0).getImg().url);
        // Two child_datas objects give two images.
        assertEquals(2, list.get(0).getImages().size());
        assertEquals("news", list.get(0).getModule_id());
        // An error object in place of an array gives an empty list, not null.
        assertTrue(JsonUtil.getNewsBeanList(null, "{\"ErrorCode\":\"1\",\"ErrorText\":\"x\"}").isEmpty());
    }

    @Test
    public void articleDetailKeepsItsMaterialMap() throws Exception {
        NewsDetailBean bean = JsonUtil.getNewsDetailContent("[{\"title\":\"T\",\"content\":\"<div m2o_mark=\\\"pic_0\\\"></div>\","
                + "\"material\":[" + PIC + "],\"content_material_list\":{\"vote_7\":{\"id\":\"7\"}}}]");
        assertEquals("T", bean.getTitle());
        assertEquals("http://h/img/2014/05/a.png", bean.getMaterial()[0]);
        // The nested vote_7 object must come through parsing with its id unchanged.
        assertEquals("7", new JSONObject(bean.getContent_material_list()).getJSONObject("vote_7").getString("id"));
        // Empty input gives null.
        assertNull(JsonUtil.getNewsDetailContent(""));
    }

    @Test
    public void userArrayIsStrippedAndKeepsItsAvatar() {
        // The member arrives as a one-element array that save has to unwrap.
        UserContext.save("[{\"member_id\":\"5\",\"member_name\":\"demo\",\"avatar\":" + PIC + "}]");
        UserInfo user = UserContext.getUser();
        assertEquals("5", user.getMember_id());
        assertEquals("demo", user.getMember_name());
        assertEquals("http://h/img/2014/05/a.png", user.getAvatar().getUrl());
        // Saving an empty array leaves no user, so getUser then gives null.
        UserContext.save("[]");
        assertNull(UserContext.getUser());
    }

    @Test
    public void weatherListGivesADayPerEntryWithItsIndexes() {
        // The second day has only city_name but still counts as a day.
        List<WeatherBean> days = JsonUtil.getWeatherList("[{\"city_name\":\"北京\",\"temp_range\":\"16~24℃\","
                + "\"weather_index_list\":[{\"name\":\"穿衣\",\"hint\":\"薄\"}],\"image_url_list\":[\"http://h/s.png\"]},{\"city_name\":\"北京\"}]");
        assertEquals(2, days.size());
        assertEquals("16~24℃", days.get(0).getTemp_range());
        assertEquals("穿衣", days.get(0).getWeather_index_list().get(0).getName());
        assertEquals("http://h/s.png", days.get(0).getImage_url_list().get(0));
    }

    @Test
    public void seekHelpPostKeepsPicturesAndLikes() {
        List<SeekHelpBean> posts = JsonUtil.getSeekhelpBean("[{\"id\":\"9\",\"content\":\"c\",\"joint_num\":\"3\",\"is_joint\":\"1\","
                + "\"pic\":[" + PIC + "],\"member_avatar\":" + PIC + "}]");
        assertEquals("9", posts.get(0).getId());
        assertEquals("3", posts.get(0).getJoint_num());
        assertEquals(1, posts.get(0).getPic().size());
        assertEquals("http://h/img/2014/05/a.png", posts.get(0).getMember_avatar().url);
    }
}
