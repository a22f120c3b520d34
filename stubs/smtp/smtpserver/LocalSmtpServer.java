// Stand-in for the mail providers' SMTP servers, which can't be had here: a small SMTP server on a
// loopback port, built on subethasmtp. It offers STARTTLS with the key in javax.net.ssl.keyStore,
// takes AUTH PLAIN and LOGIN for the given user and password pairs and AUTH XOAUTH2 for the given
// user and token pairs, answers 535 to any other, takes mail only after AUTH and writes each
// message it takes to the folder as a .eml file.
package smtpserver;

import org.subethamail.smtp.AuthenticationHandler;
import org.subethamail.smtp.AuthenticationHandlerFactory;
import org.subethamail.smtp.RejectException;
import org.subethamail.smtp.auth.EasyAuthenticationHandlerFactory;
import org.subethamail.smtp.auth.LoginFailedException;
import org.subethamail.smtp.auth.MultipleAuthenticationHandlerFactory;
import org.subethamail.smtp.server.SMTPServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LocalSmtpServer {

	private final SMTPServer server;
	private final AtomicInteger received = new AtomicInteger();

	/**
	 * @param passwords user to password, for AUTH PLAIN and LOGIN
	 * @param tokens    user to token, for AUTH XOAUTH2
	 */
	public LocalSmtpServer(int port, File folder, Map<String, String> passwords, Map<String, String> tokens) throws Exception {
		folder.mkdirs();
		EasyAuthenticationHandlerFactory plainAndLogin = new EasyAuthenticationHandlerFactory((user, password, context) -> {
			if (password == null || !password.equals(passwords.get(user))) {
				throw new LoginFailedException("Authentication credentials invalid");
			}
		});
		server = SMTPServer.port(port)
				.bindAddress(InetAddress.getLoopbackAddress())
				.hostName("localhost")
				.enableTLS()
				.startTlsSocketFactory(sslContext())
				.requireAuth()
				.authenticationHandlerFactory(new MultipleAuthenticationHandlerFactory(
						Arrays.asList(plainAndLogin, new XOAuth2HandlerFactory(tokens))))
				.messageHandler((context, from, to, data) -> {
					File file = new File(folder, System.currentTimeMillis() + "-" + received.incrementAndGet() + ".eml");
					try {
						Files.write(file.toPath(), data);
					} catch (IOException e) {
						throw new RejectException(451, "Could not store the message");
					}
				})
				.build();
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = System.getProperty("javax.net.ssl.keyStorePassword", "changeit").toCharArray();
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), null, null);
		return context;
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop();
	}

	public int getPort() {
		return server.getPortAllocated();
	}

	/** AUTH XOAUTH2 with its initial response: base64 of user=U ^A auth=Bearer T ^A ^A. */
	static class XOAuth2HandlerFactory implements AuthenticationHandlerFactory {
		private final Map<String, String> tokens;

		XOAuth2HandlerFactory(Map<String, String> tokens) {
			this.tokens = tokens;
		}

		@Override
		public List<String> getAuthenticationMechanisms() {
			return Collections.singletonList("XOAUTH2");
		}

		@Override
		public AuthenticationHandler create() {
			return new AuthenticationHandler() {
				private String identity;

				@Override
				public Optional<String> auth(String clientInput, org.subethamail.smtp.MessageContext context) throws RejectException {
					String[] words = clientInput.trim().split(" ");
					if (words.length != 3) {
						throw new RejectException(501, "XOAUTH2 takes an initial response");
					}
					String response;
					try {
						response = new String(Base64.getDecoder().decode(words[2]), StandardCharsets.UTF_8);
					} catch (IllegalArgumentException e) {
						throw new RejectException(501, "Invalid command argument, not a valid Base64 string");
					}
					String[] fields = response.split("\u0001");
					if (fields.length == 2 && fields[0].startsWith("user=") && fields[1].startsWith("auth=Bearer ")
							&& response.endsWith("\u0001\u0001")) {
						String user = fields[0].substring("user=".length());
						String token = fields[1].substring("auth=Bearer ".length());
						if (token.equals(tokens.get(user))) {
							identity = user;
							return Optional.empty();
						}
					}
					throw new RejectException(535, "Authentication credentials invalid");
				}

				@Override
				public Object getIdentity() {
					return identity;
				}
			};
		}
	}

	/**
	 * Starts the server alone: --port N --folder DIR, then --user NAME:PASSWORD and --token NAME:TOKEN
	 * as many times as needed. The key store comes from -Djavax.net.ssl.keyStore.
	 */
	public static void main(String[] args) throws Exception {
		int port = 2525;
		File folder = new File("mail");
		Map<String, String> passwords = new HashMap<>();
		Map<String, String> tokens = new HashMap<>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			String value = args[i + 1];
			switch (args[i]) {
				case "--port":
					port = Integer.parseInt(value);
					break;
				case "--folder":
					folder = new File(value);
					break;
				case "--user":
					passwords.put(value.substring(0, value.lastIndexOf(':')), value.substring(value.lastIndexOf(':') + 1));
					break;
				case "--token":
					tokens.put(value.substring(0, value.lastIndexOf(':')), value.substring(value.lastIndexOf(':') + 1));
					break;
				default:
					throw new IllegalArgumentException("Unknown option " + args[i]);
			}
		}
		LocalSmtpServer server = new LocalSmtpServer(port, folder, passwords, tokens);
		server.start();
		System.out.println("SMTP server on 127.0.0.1:" + server.getPort() + ", writing to " + folder.getAbsolutePath());
	}
}
