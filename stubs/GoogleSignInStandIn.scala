// Stand-in for Google sign-in: the authorization page, token endpoint and People API profile that
// Silhouette's GoogleProvider calls, on 127.0.0.1. Whoever types an e-mail address signs in as it.
package stubs

import java.net.{InetSocketAddress, URLDecoder, URLEncoder}
import java.util.UUID

import com.sun.net.httpserver.{HttpExchange, HttpServer}
import play.api.libs.json.Json

import scala.collection.concurrent.TrieMap
import scala.io.Source

object GoogleSignInStandIn {
  private val signIns = TrieMap[String, Map[String, String]]()
  private val codes, tokens = TrieMap[String, String]()

  private def parse(query: String) = Option(query).toSeq.flatMap(_.split('&')).map(_.split("=", 2))
    .collect { case Array(k, v) => URLDecoder.decode(k, "UTF-8") -> URLDecoder.decode(v, "UTF-8") }.toMap.withDefaultValue("")

  private def issue[V](to: TrieMap[String, V], value: V) = { val key = UUID.randomUUID.toString; to(key) = value; key }

  private def respond(exchange: HttpExchange, status: Int, body: String, header: (String, String) = "Content-Type" -> "application/json") = {
    exchange.getResponseHeaders.add(header._1, header._2)
    val bytes = body.getBytes("UTF-8")
    exchange.sendResponseHeaders(status, bytes.length)
    exchange.getResponseBody.write(bytes)
    exchange.close()
  }

  def start(port: Int): Unit = {
    val server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0)
    server.createContext("/", (exchange: HttpExchange) => {
      val query = parse(exchange.getRequestURI.getRawQuery)
      exchange.getRequestURI.getPath match {
        case "/auth" => respond(exchange, 200, s"""<form action="/signin"><input type="hidden" name="signIn" value="${issue(signIns, query)}">
          |E-mail: <input name="email"> <button>Sign in</button></form>""".stripMargin, "Content-Type" -> "text/html")
        case "/signin" => signIns.remove(query("signIn")).fold(respond(exchange, 400, "{}")) { authorization =>
          val uri = authorization("redirect_uri")
          val state = authorization.get("state").fold("")("&state=" + URLEncoder.encode(_, "UTF-8"))
          respond(exchange, 302, "", "Location" -> s"$uri${if (uri.contains('?')) '&' else '?'}code=${issue(codes, query("email"))}$state")
        }
        // The token endpoint checks only the code; client_id, client_secret and redirect_uri are
        // ignored, unlike Google, which rejects mismatches. The response also lacks the expires_in
        // that Google returns.
        case "/token" => codes.remove(parse(Source.fromInputStream(exchange.getRequestBody, "UTF-8").mkString)("code")).fold(
          respond(exchange, 400, """{"error":"invalid_grant"}"""))(email =>
          respond(exchange, 200, Json.stringify(Json.obj("access_token" -> issue(tokens, email), "token_type" -> "Bearer"))))
        // Tokens here never expire, unlike Google's access tokens.
        case "/people" => tokens.get(query("access_token")).fold(
          respond(exchange, 401, """{"error":{"code":401,"message":"Invalid token"}}""")) { email =>
          val name = email.takeWhile(_ != '@')
          respond(exchange, 200, Json.stringify(Json.obj(
            "names" -> Json.arr(Json.obj("metadata" -> Json.obj("primary" -> true, "source" -> Json.obj("id" -> email)),
              "displayName" -> name, "givenName" -> name)),
            "emailAddresses" -> Json.arr(Json.obj("metadata" -> Json.obj("primary" -> true), "value" -> email)))))
        }
        case _ => respond(exchange, 404, "{}")
      }
    })
    server.start()
  }
}
