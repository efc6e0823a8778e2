/*
 * Wraps whatever error handler the inherited SecuredAction builder carries, so this override
 * stacks on the Silhouette implementation it is mixed into. Only the two error cases change, and
 * only for AJAX requests.
 */
package uk.co.quarilix.psm

import com.mohiva.play.silhouette.api.actions.{SecuredActionBuilder, SecuredErrorHandler}
import play.api.mvc.{AnyContent, RequestHeader, Result, Results}

import scala.concurrent.Future

/**
 * Secured actions answer an AJAX request with 401 or 403 rather than the usual error handling.
 */
trait SilhouetteAjaxSupport extends Silhouette {

  override def SecuredAction: SecuredActionBuilder[DefaultEnv, AnyContent] = {
    val builder = super.SecuredAction
    // The inherited handler is captured before the builder is rebuilt, so non-AJAX requests still
    // get its behaviour.
    val errorHandler = builder.requestHandler.errorHandler
    builder(new SecuredErrorHandler {
      // Only a first X-Requested-With value exactly equal to XMLHttpRequest counts, and a missing
      // header means non-AJAX.
      def isAjax(request: RequestHeader): Boolean = request.headers.get("X-Requested-With").contains("XMLHttpRequest")

      override def onNotAuthenticated(implicit request: RequestHeader): Future[Result] =
        // For example, an AJAX request with no cookie gets a bare 401 instead of the inherited
        // handling.
        if (isAjax(request)) Future.successful(Results.Unauthorized) else errorHandler.onNotAuthenticated

      override def onNotAuthorized(implicit request: RequestHeader): Future[Result] =
        if (isAjax(request)) Future.successful(Results.Forbidden) else errorHandler.onNotAuthorized
    })
  }
}
