// Stand-in for z3.c_2, Firebase common's DelegatingScheduledFuture completer (firebase-common, not
// served), a parameter type in EventRetryTask's merged library modes.
package z3;

public class c_2 {
}
