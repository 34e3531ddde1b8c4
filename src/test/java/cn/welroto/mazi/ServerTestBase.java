package cn.welroto.mazi;

import org.junit.After;
import org.junit.Before;

import cn.welroto.mazi.APIs.Secure;
import cn.welroto.stub.ApiServer;

/** Base of the tests of screens that talk to the API server: the stand-in runs on this machine. */
public abstract class ServerTestBase extends AppTestBase {

	protected ApiServer server;

	@Before
	public void startServer() throws Exception {
		server = ApiServer.start(0);
		Secure.getSecure().setApi_path(server.url());
	}

	@After
	public void stopServer() {
		server.stop();
	}
}
