/*
 * Empty interface with no methods; each use case casts its input to a concrete query type after an
 * instanceof check.
 */
package com.app.cingle.domain.interactor;

public interface UseCaseData {
}
