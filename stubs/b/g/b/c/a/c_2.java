// Stand-in for the Google Mobile Ads listener, under the name the app calls it: a() is called when
// the ad closes.
package b.g.b.c.a;

public abstract class c_2 {
    public void a() {
    }
}
