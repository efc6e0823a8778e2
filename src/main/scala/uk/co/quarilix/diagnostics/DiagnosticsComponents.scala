/*
 * Lets a Play component tree run named health checks on the actor system's scheduler and log each
 * outcome to the "health" logger.
 */
package uk.co.quarilix.diagnostics

import play.api.{BuiltInComponents, Logger}

import scala.concurrent.Future
import scala.concurrent.duration._
import scala.util.{Failure, Success}

trait DiagnosticsComponents extends BuiltInComponents {

  private val healthLogger = Logger("health")

  /**
   * Runs the check now and then every interval, logging each result.
   */
  def registerHealthCheck(name: String, check: () => Future[String], interval: FiniteDuration): Unit =
    // Duration.Zero runs the first check at once, and each later run starts on schedule whether or
    // not the previous future has finished.
    actorSystem.scheduler.schedule(Duration.Zero, interval) {
      check().onComplete {
        case Success(result) => healthLogger.info(s"$name: $result")
        case Failure(t) => healthLogger.error(s"$name check failed", t)
      }
    }
}
