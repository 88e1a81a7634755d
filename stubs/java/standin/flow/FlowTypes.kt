// Stand-in names for the first build's non-generic flow types (kotlinx Flow and FlowCollector with the element type
// erased): app.tasks' collectors import them under the short names they were written with.
package standin.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

typealias AnyFlow = Flow<Any?>

typealias AnyFlowCollector = FlowCollector<Any?>
