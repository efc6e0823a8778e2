/*
 * Checks JsonErrorHandler's JSON bodies. A client error keeps its status and message. A server
 * error gives 500 with the exception's message, adding a stackTrace field in every mode but Prod.
 */
package uk.co.quarilix.psm

import org.junit.Assert._
import org.junit.Test
import play.api.http.HttpEntity
import play.api.libs.json.{JsValue, Json}
import play.api.mvc.Result
import play.api.{Environment, Mode}
import uk.co.quarilix.psm.TestSupport._

import scala.concurrent.Future

class JsonErrorHandlerTest {
  /**
   * This assumes a strict entity, and any other body type makes the cast throw.
   */
  def json(result: Result): JsValue = Json.parse(result.body.asInstanceOf[HttpEntity.Strict].data.utf8String)

  def handler(mode: Mode) = new JsonErrorHandler(Environment.simple(mode = mode))

  @Test def answersErrorsAsJson(): Unit = {
    // The request header is null, so only the status and the message reach the handler's answer.
    val client = await(handler(Mode.Prod).onClientError(null, 404, "Not here"))
    assertEquals(404, client.header.status)
    assertEquals(Json.obj("statusCode" -> 404, "message" -> "Not here"), json(client))
    for (mode <- Seq(Mode.Dev, Mode.Test, Mode.Prod)) {
      val server = await(handler(mode).onServerError(null, new RuntimeException("boom")))
      assertEquals(500, server.header.status)
      assertEquals("boom", (json(server) \ "message").as[String])
      assertEquals(mode != Mode.Prod, (json(server) \ "stackTrace").isDefined)
    }
  }
}
