// Stand-in for Y0.j, Google datatransport's TransportContext (internal), a type in EventRetryTask's
// merged library part.
package Y0;

public class j {
}
