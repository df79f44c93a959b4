/*
 * Gives EventBus a prebuilt table of which classes receive which events, so subscriber methods are
 * found by lookup rather than by scanning classes. The static block fills one shared map at class
 * load, keyed by subscriber class, and getSubscriberInfo only reads it. Each entry names its
 * receiving method as a string with one event type, and all four are delivered on the main thread.
 */
package study.pedagogy.partner;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

import study.pedagogy.partner.api.model.CreateVideoObj;
import study.pedagogy.partner.coursedetails.coursecontent.ContentListingActivity;
import study.pedagogy.partner.createtest.TestSectionDetailActivity;
import study.pedagogy.partner.createtest.fragment.CreateTestQuestionFragment;
import study.pedagogy.partner.dashboard.DashboardActivity;
import study.pedagogy.partner.eventbus.LogoutUserEvent;
import study.pedagogy.partner.eventbus.SelectedQuestionListEvent;
import study.pedagogy.partner.eventbus.TestSectionUpdateEvent;

public class MyEventBusIndex implements SubscriberInfoIndex {
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The method name is matched as text, so renaming a subscriber method or changing its
        // event parameter needs the same change here; the true flag asks EventBus to also check
        // superclasses.
        putIndex(new SimpleSubscriberInfo(DashboardActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("logoutUser", LogoutUserEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(TestSectionDetailActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onQuestionsSelected", SelectedQuestionListEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(CreateTestQuestionFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onTestSectionUpdate", TestSectionUpdateEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(ContentListingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onUploadContent", CreateVideoObj.class, ThreadMode.MAIN),
        }));

    }

    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Returns null for any class not put in the map above.
        return SUBSCRIBER_INDEX.get(subscriberClass);
    }
}
