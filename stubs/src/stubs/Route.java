// Stand-in for the app's servers (tests and manual runs only): one handler per host.
package stubs;

/** Answers the requests for one host of the stand-in server. */
public interface Route {
    Reply handle(Request req) throws Exception;
}
