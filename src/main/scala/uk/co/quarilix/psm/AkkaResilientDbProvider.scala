/*
 * Obtains a Mongo database handle by running the supplied connection function inside an Akka
 * stream. The stream restarts it with randomised exponential backoff, from 5 seconds up to 2
 * minutes, until one attempt succeeds.
 */
package uk.co.quarilix.psm

import akka.stream.{KillSwitch, KillSwitches, Materializer}
import akka.stream.scaladsl.{Keep, RestartSource, Sink, Source}
import com.typesafe.scalalogging.StrictLogging
import reactivemongo.api.DefaultDB

import scala.concurrent.duration._
import scala.concurrent.{ExecutionContext, Future}

class AkkaResilientDbProvider(dbProvider: () => Future[DefaultDB])(implicit val materializer: Materializer, ec: ExecutionContext) extends ResilientDbProvider with StrictLogging {

  def dbWithKillSwitch: (KillSwitch, Future[DefaultDB]) = {
    val restartSource = RestartSource.withBackoff(
      minBackoff = 5.seconds,
      maxBackoff = 2.minutes,
      randomFactor = 0.1
    ) { () =>
      Source.fromFuture {
        dbProvider().recoverWith {
          case t =>
            logger.error("Could not connect to the underlying mongo database. Retrying.", t)
            // Re-failing after logging is what lets RestartSource see the error and schedule the
            // next attempt.
            Future.failed(t)
        }
      }
    }.viaMat(KillSwitches.single)(Keep.right)
    // Sink.head completes the future with the first successful handle, and the returned kill
    // switch can end the retry loop early.
    restartSource.toMat(Sink.head[DefaultDB])(Keep.both).run()
  }

  /**
   * Each call runs a new stream and drops its kill switch, so retries continue until a connection
   * succeeds.
   */
  override def db: Future[DefaultDB] = {
    dbWithKillSwitch._2
  }
}
