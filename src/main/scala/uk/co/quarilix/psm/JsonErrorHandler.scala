/*
 * Turns Play client and server errors into JSON responses carrying the status code and message,
 * plus the exception's stack trace outside production mode. Both callbacks route into handleError,
 * which wraps the object as an already-completed strict UTF-8 body with a JSON content type.
 * Server errors always use status 500.
 */
package uk.co.quarilix.psm

import java.io.{PrintWriter, StringWriter}
import java.nio.charset.StandardCharsets

import akka.http.scaladsl.model.StatusCodes
import akka.util.CompactByteString
import play.api.http.{ContentTypes, HttpEntity, HttpErrorHandler}
import play.api.libs.json.{JsArray, JsNumber, JsObject, JsString, Json}
import play.api.mvc.{RequestHeader, ResponseHeader, Result}
import play.api.{Environment, Mode}

import scala.concurrent.Future

class JsonErrorHandler(environment: Environment) extends HttpErrorHandler {

  override def onClientError(request: RequestHeader, statusCode: Int, message: String): Future[Result] = {
    handleError(statusCode, message, None)
  }

  override def onServerError(request: RequestHeader, exception: Throwable): Future[Result] = {
    handleError(StatusCodes.InternalServerError.intValue, exception.getMessage, extractStackTrace(exception))
  }

  // Stack traces are only exposed outside production mode.
  val extractStackTrace: Throwable => Option[Seq[String]] =
    // The mode is checked once at construction, so the chosen function is fixed for the handler's
    // life.
    if (environment.mode == Mode.Prod) {
      _ => None
    } else {
      t: Throwable => {
        val writer = new StringWriter()
        t.printStackTrace(new PrintWriter(writer))
        // Splitting on newlines gives one array element per stack trace line; handleError trims
        // each.
        Some(writer.toString().split('\n'))
      }
    }

  def handleError(statusCode: Int, message: String, maybeStackTrace: Option[Seq[String]]): Future[Result] = {
    val responseHeader = ResponseHeader(statusCode)
    val error =
      // With None the stackTrace key is left out entirely.
      JsObject(Seq("statusCode" -> JsNumber(statusCode), "message" -> JsString(message)) ++ maybeStackTrace.map { sf =>
        "stackTrace" -> JsArray(sf.map(el => JsString(el.trim())))
      })
    val body = HttpEntity.Strict(CompactByteString(Json.stringify(error).getBytes(StandardCharsets.UTF_8)), Some(ContentTypes.JSON))
    Future.successful(Result(responseHeader, body))
  }
}
