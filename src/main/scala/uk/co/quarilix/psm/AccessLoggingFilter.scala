/*
 * Logs each request to the "access" logger twice: on arrival with its id, client address,
 * protocol, method, URI and headers, and again when the downstream result arrives, with elapsed
 * milliseconds, status and body length.
 */
package uk.co.quarilix.psm

import java.time.{Clock, Duration}

import akka.stream.Materializer
import play.api.Logger
import play.api.mvc.{Filter, RequestHeader, Result}

import scala.concurrent.{ExecutionContext, Future}

class AccessLoggingFilter(val clock: Clock)(implicit val mat: Materializer, ec: ExecutionContext) extends Filter {
  val logger = Logger("access")

  override def apply(nextFilter: RequestHeader => Future[Result])
                    (requestHeader: RequestHeader): Future[Result] = {
    val requestId = requestHeader.id.toHexString
    // Cookie and Authorization are dropped; a header with several values gives one "name: value"
    // entry per value.
    val headers = requestHeader.headers.remove("Cookie", "Authorization").toMap.toSeq.flatMap { case (k, vs) =>
      vs.map { v =>
        s"$k: $v"
      }
    }.mkString(", ")
    val uri = requestHeader.uri
    val method = requestHeader.method
    val version = requestHeader.version
    val remoteAddress = requestHeader.remoteAddress
    val startTime = clock.instant()
    logger.info(s"[$requestId] [$remoteAddress] [$version] [$method] $uri > $headers")
    // A failed future skips the second line.
    nextFilter(requestHeader).map { result =>
      val duration = Duration.between(startTime, clock.instant()).toMillis
      // An unknown length logs "-".
      val responseSize =result.body.contentLength.map(_.toString).getOrElse("-")
      logger.info(s"[$requestId] [$method] $uri ${duration}ms ${result.header.status} $responseSize")
      result
    }
  }
}
