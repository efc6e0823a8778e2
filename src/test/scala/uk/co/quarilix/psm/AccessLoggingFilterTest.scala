/*
 * Checks AccessLoggingFilter's two lines on the "access" logger by collecting them in a list
 * appender. The filter runs over a hand-built request with id 31 and a clock fixed at the epoch,
 * and it must hand the inner result back unchanged.
 */
package uk.co.quarilix.psm

import java.time.{Clock, Instant, ZoneOffset}

import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.classic.{Logger => LogbackLogger}
import ch.qos.logback.core.read.ListAppender
import org.junit.Assert._
import org.junit.Test
import org.slf4j.LoggerFactory
import play.api.libs.typedmap.TypedMap
import play.api.mvc.request.{RemoteConnection, RequestAttrKey, RequestFactory, RequestTarget}
import play.api.mvc.{Headers, Results}
import uk.co.quarilix.psm.TestSupport._

import scala.collection.JavaConverters._
import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future

class AccessLoggingFilterTest {
  @Test def logsTheRequestAndTheResponse(): Unit = {
    val appender = new ListAppender[ILoggingEvent]
    // A logback appender drops events until it is started, so start must come before it is
    // attached.
    appender.start()
    LoggerFactory.getLogger("access").asInstanceOf[LogbackLogger].addAppender(appender)
    val filter = new AccessLoggingFilter(Clock.fixed(Instant.EPOCH, ZoneOffset.UTC))
    // Both an Accept header and a Cookie header are sent; the expected lines show Accept but not
    // the cookie.
    val request = RequestFactory.plain.createRequestHeader(RemoteConnection("127.0.0.1", false, None), "GET",
      RequestTarget("/x?y=1", "/x", Map("y" -> Seq("1"))), "HTTP/1.1", Headers("Accept" -> "text/plain", "Cookie" -> "id=x"), TypedMap(RequestAttrKey.Id -> 31L))
    val result = Results.Created("body")
    assertSame(result, await(filter(_ => Future.successful(result))(request)))
    // Request id 31 appears as 1f in both lines. The second line gives 0ms because the clock is
    // fixed, then status 201, then 4 for the length of "body".
    assertEquals(Seq("[1f] [127.0.0.1] [HTTP/1.1] [GET] /x?y=1 > Accept: text/plain", "[1f] [GET] /x?y=1 0ms 201 4"),
      appender.list.asScala.map(_.getFormattedMessage))
  }
}
