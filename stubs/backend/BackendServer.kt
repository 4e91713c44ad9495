/*
 * Stand-in for the app's own backend server, which can't be had: specs, photo making, orders,
 * payment state and sign-in over HTTP, on the JDK's built-in server. Its data is backend-data.json;
 * uploads are kept in a temporary folder and served back, and every image it makes is computed
 * from the uploaded picture and the request. It answers for the user the header user_id names,
 * the guest user of its data without one.
 * Tests start it in their JVM; `main` runs it alone (port as the first argument, 8080 if none).
 */
package backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.GradientPaint
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicBoolean
import javax.imageio.ImageIO
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

object BackendServer {

    private val gson = Gson()
    private var server: HttpServer? = null
    private val worker = Executors.newSingleThreadExecutor()
    private val files: File = Files.createTempDirectory("backend-files").toFile()
    private lateinit var data: JsonObject
    lateinit var baseUrl: String
        private set

    private class Task(val work: Future<Map<String, Any?>>, val polled: AtomicBoolean = AtomicBoolean())

    private val tasks = ConcurrentHashMap<String, Task>()
    private val orders = ConcurrentHashMap<String, JsonObject>()
    private val identities = ConcurrentHashMap<String, String>()
    private val credentials = ConcurrentHashMap<String, String>()
    private var guestUser = ""

    /** Mail requests, kept as they came in. */
    val outbox = mutableListOf<Map<String, String>>()

    @JvmStatic
    fun main(args: Array<String>) {
        println("backend: " + start(args.firstOrNull()?.toInt() ?: 8080))
    }

    /** Starts the server on port (0: any free one) once, and answers its base URL. */
    @Synchronized
    fun start(port: Int = 0): String {
        server?.let { return baseUrl }
        data = JsonParser.parseReader(javaClass.getResourceAsStream("/backend/backend-data.json")!!.reader()).asJsonObject
        guestUser = data["guest_user"].asString
        data["identities"].asJsonObject.entrySet().forEach { identities[it.key] = it.value.asString }
        val http = HttpServer.create(InetSocketAddress("localhost", port), 0)
        http.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                send(exchange, 500, "application/json", gson.toJson(mapOf("code" to 500, "error" to e.toString())).toByteArray())
            }
        }
        http.executor = Executors.newCachedThreadPool()
        http.start()
        server = http
        baseUrl = "http://localhost:${http.address.port}/"
        return baseUrl
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/').split('/')
        val body = exchange.requestBody.readBytes()
        val method = exchange.requestMethod
        val currentUser = exchange.requestHeaders.getFirst("user_id").orEmpty().ifEmpty { guestUser }
        val form = if (method == "POST" && exchange.requestHeaders.getFirst("Content-Type").orEmpty().startsWith("application/x-www-form-urlencoded"))
            String(body).split('&').filter { it.contains('=') }.associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
            } else emptyMap()
        when {
            path[0] == "files" || path[0] == "clothes" && path.size == 2 || path[0] == "avatar" -> {
                val bytes = when (path[0]) {
                    "files" -> File(files, path[1]).takeIf { it.isFile }?.readBytes()
                    "clothes" -> clothesItem(path[1].removeSuffix(".png"))?.let { png(swatch(it["color"].asInt, true)) }
                    else -> png(swatch(path[1].hashCode() and 0xffffff, true))
                }
                if (bytes == null) send(exchange, 404, "text/plain", "not found".toByteArray())
                else send(exchange, 200, if (path[1].endsWith(".jpg")) "image/jpeg" else "image/png", bytes)
                return
            }
            path.joinToString("/") == "print/orders" -> {
                send(exchange, 200, "text/html; charset=utf-8", "<html><body><h3>打印订单</h3><p>暂无打印订单</p></body></html>".toByteArray())
                return
            }
            path[0] == "upload" && method == "PUT" -> {
                File(files, path[1]).writeBytes(body)
                reply(exchange, ok())
                return
            }
        }
        reply(exchange, when ("$method ${path.joinToString("/")}") {
            "GET spec/groups" -> ok("data" to data["groups"].asJsonArray.map { group ->
                mapOf("group_name" to group.asJsonObject["group_name"].asString,
                    "specs" to group.asJsonObject["spec_ids"].asJsonArray.map { spec(it.asInt)!!["photo_params"] })
            })
            "GET app/switch" -> ok(*data["prices"].asJsonObject.entrySet().map { it.key to it.value }.toTypedArray())
            "GET upload/address" -> UUID.randomUUID().toString().let {
                ok("upload_url" to "${baseUrl}upload/$it", "image_key" to it)
            }
            "POST photo/manufacture" -> newTask { manufacture(form) }
            "POST photo/serial" -> serial(JsonParser.parseString(String(body)).asJsonObject)
            "POST photo/print" -> newTask { printTask(form) }
            "GET clothes" -> ok("data" to data["clothes"].asJsonArray.map { group ->
                mapOf("group_name" to group.asJsonObject["group_name"].asString,
                    "value" to group.asJsonObject["value"].asJsonArray.map {
                        val key = it.asJsonObject["clothes_key"].asString
                        mapOf("clothes_key" to key, "url" to "${baseUrl}clothes/$key.png")
                    })
            })
            "POST order/electronic" -> confirmOrder(JsonParser.parseString(String(body)).asJsonObject, currentUser)
            "GET orders" -> ok("result" to orders.values.filter { it["user_id"].asString == currentUser }
                .sortedByDescending { it["create_time"].asLong })
            "GET user/info" -> ok("result" to user(currentUser))
            "POST user/login" -> login(form["platform"] + ":" + form["identity"], currentUser)
            "POST user/bind" -> credentials.remove(form["credential"])?.let {
                identities[it] = currentUser
                ok("bind_user_info" to user(currentUser))
            } ?: fail(403, "凭证无效")
            else -> when {
                path[0] == "spec" && path.size == 2 -> spec(path[1].toIntOrNull() ?: -1)?.let { ok("result" to it, "crop_information" to it["crop_information"]) }
                    ?: fail(404, "规格不存在")
                path[0] == "photo" && path.size >= 3 && path[1] == "task" -> taskResult(path[2], wait = path.getOrNull(3) == "result")
                path[0] == "order" && path.size >= 2 -> orderCall(method, path, form)
                else -> fail(404, "no such call: $method ${exchange.requestURI.path}")
            }
        })
    }

    // ---- data ----

    private fun spec(id: Int): JsonObject? = data["specs"].asJsonArray.map { it.asJsonObject }.firstOrNull { it["spec_id"].asInt == id }?.let {
        val photoParams = JsonObject()
        listOf("spec_id", "spec_name", "px_size", "mm_size", "ppi", "file_size", "is_print", "background_color").forEach { key -> photoParams.add(key, it[key]) }
        JsonObject().apply {
            add("photo_params", photoParams)
            add("face_params", it["face_params"])
            add("crop_information", it["crop_information"])
        }
    }

    private fun clothesItem(key: String): JsonObject? = data["clothes"].asJsonArray
        .flatMap { it.asJsonObject["value"].asJsonArray }.map { it.asJsonObject }.firstOrNull { it["clothes_key"].asString == key }

    private fun user(id: String): Map<String, String> = data["users"].asJsonArray.map { it.asJsonObject }.first { it["user_id"].asString == id }.let {
        mapOf("user_id" to id, "nickname" to it["nickname"].asString, "head_url" to baseUrl + it["head_url"].asString)
    }

    private fun price(name: String): Int = data["prices"].asJsonObject[name].asInt

    // ---- answers ----

    private fun ok(vararg fields: Pair<String, Any?>): Map<String, Any?> = mapOf("code" to 200, *fields)

    private fun fail(code: Int, error: String): Map<String, Any?> = mapOf("code" to code, "error" to error)

    private fun reply(exchange: HttpExchange, answer: Map<String, Any?>) =
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).toByteArray())

    private fun send(exchange: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    // ---- photo tasks ----

    private fun newTask(work: () -> Map<String, Any?>): Map<String, Any?> {
        val id = UUID.randomUUID().toString()
        tasks[id] = Task(worker.submit(work))
        return ok("task_id" to id)
    }

    /** With wait the answer comes once the task is done; else the first poll and those before it is done are answered 482. */
    private fun taskResult(id: String, wait: Boolean): Map<String, Any?> {
        val task = tasks[id] ?: return fail(404, "任务不存在")
        if (!wait && (!task.polled.getAndSet(true) || !task.work.isDone)) return fail(482, "任务处理中")
        return try {
            ok(*task.work.get().entries.map { it.key to it.value }.toTypedArray())
        } catch (e: Exception) {
            fail(500, "制作失败：" + (e.cause?.message ?: e.toString()))
        }
    }

    private fun upload(key: String): BufferedImage = File(files, key).takeIf { it.isFile }
        ?.let { ImageIO.read(it) } ?: throw IllegalArgumentException("图片不存在")

    private fun keep(image: BufferedImage, format: String): Pair<String, String> {
        val key = UUID.randomUUID().toString() + "." + format
        File(files, key).writeBytes(encode(image, format))
        return key to "${baseUrl}files/$key"
    }

    /** The pixel size a request names: its spec's, or its custom params'. */
    private fun pixelSize(specId: String?, customParams: JsonObject?): Pair<Int, Int> {
        val size = specId?.toIntOrNull()?.let { spec(it)?.getAsJsonObject("photo_params")?.getAsJsonArray("px_size") }
            ?: customParams?.getAsJsonArray("custom_size") ?: throw IllegalArgumentException("规格不存在")
        return size[0].asInt to size[1].asInt
    }

    /**
     * The upload scaled and cropped to the size, its background (the colour of its corners) cut
     * out, the person smoothed and lightened by fair_level, dressed in the clothes asked for.
     */
    private fun manufacture(form: Map<String, String>): Map<String, Any?> {
        val (w, h) = pixelSize(form["spec_id"], form["custom_params"]?.let { JsonParser.parseString(it).asJsonObject })
        val photo = cutout(cover(upload(form["image_key"].orEmpty()), w, h))
        form["fair_level"]?.let { beautify(photo, JsonParser.parseString(it).asJsonObject) }
        form["clothes_id"]?.takeIf { it != "-1" }?.let { key ->
            val clothes = clothesItem(key) ?: throw IllegalArgumentException("服装不存在")
            photo.createGraphics().apply {
                color = Color(clothes["color"].asInt)
                fillRoundRect(-w / 8, h * 3 / 4, w + w / 4, h / 2, w / 2, h / 4)
                dispose()
            }
        }
        val (key, url) = keep(photo, "png")
        val mask = ByteArray(w * h) { (photo.getRGB(it % w, it / w) ushr 24).toByte() }
        return mapOf("result" to listOf(mapOf("image_url" to url, "key" to key)),
            "beauty_intermediate_result" to Base64.getEncoder().encodeToString(mask))
    }

    /** Per background colour of the spec: the photo on it, and a print sheet of that photo. */
    private fun serial(request: JsonObject): Map<String, Any?> {
        val photo = File(files, request["img_key"]?.takeIf { !it.isJsonNull }?.asString ?: "")
            .takeIf { it.isFile }?.let { ImageIO.read(it) } ?: return fail(404, "图片不存在")
        val spec = request["spec_id"]?.takeIf { !it.isJsonNull }?.let { spec(it.asInt) }?.getAsJsonObject("photo_params")
        val colours = spec?.getAsJsonArray("background_color")
            ?: JsonArray().apply { add(JsonParser.parseString("""{"start_color":16777215,"enc_color":16777215}""")) }
        val ppi = spec?.get("ppi")?.asInt ?: request.getAsJsonObject("custom_params")?.get("dpi")?.asInt ?: 300
        val urls = colours.map { colour ->
            val c = colour.asJsonObject
            val onColour = BufferedImage(photo.width, photo.height, BufferedImage.TYPE_INT_RGB)
            onColour.createGraphics().apply {
                paint = GradientPaint(0f, 0f, Color(c["start_color"].asInt), 0f, photo.height.toFloat(), Color(c["enc_color"].asInt))
                fillRect(0, 0, photo.width, photo.height)
                drawImage(photo, 0, 0, null)
                dispose()
            }
            keep(onColour, "jpg").second to keep(sheet(onColour, spec, ppi), "jpg").second
        }
        return ok("result" to mapOf("url" to urls.map { it.first }, "url_print" to urls.map { it.second }))
    }

    /** The print photo of a made photo: a sheet tiling it at its spec's size. */
    private fun printTask(form: Map<String, String>): Map<String, Any?> {
        val photo = upload(form["image_url"].orEmpty().substringAfterLast("/files/"))
        val spec = form["spec_id"]?.toIntOrNull()?.let { spec(it) }?.getAsJsonObject("photo_params")
        val (key, url) = keep(sheet(photo, spec), "jpg")
        return mapOf("result" to listOf(mapOf("image_url" to url, "key" to key)))
    }

    // ---- images ----

    private fun encode(image: BufferedImage, format: String): ByteArray =
        ByteArrayOutputStream().also { ImageIO.write(image, format, it) }.toByteArray()

    private fun png(image: BufferedImage) = encode(image, "png")

    private fun swatch(rgb: Int, round: Boolean): BufferedImage = BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB).also {
        it.createGraphics().apply {
            color = Color(rgb)
            if (round) fillOval(0, 0, 64, 64) else fillRect(0, 0, 64, 64)
            dispose()
        }
    }

    /** Scaled to cover w x h, then cropped to it around the centre. */
    private fun cover(source: BufferedImage, w: Int, h: Int): BufferedImage {
        val scale = max(w.toDouble() / source.width, h.toDouble() / source.height)
        val sw = (source.width * scale).toInt().coerceAtLeast(w)
        val sh = (source.height * scale).toInt().coerceAtLeast(h)
        return BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB).also {
            it.createGraphics().apply {
                setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR)
                drawImage(source, (w - sw) / 2, (h - sh) / 2, sw, sh, null)
                dispose()
            }
        }
    }

    /** Pixels near the average colour of the four corners turn transparent. */
    private fun cutout(image: BufferedImage): BufferedImage {
        val corners = listOf(0 to 0, image.width - 1 to 0, 0 to image.height - 1, image.width - 1 to image.height - 1)
            .map { Color(image.getRGB(it.first, it.second)) }
        val bg = Triple(corners.map { it.red }.average(), corners.map { it.green }.average(), corners.map { it.blue }.average())
        for (y in 0 until image.height) for (x in 0 until image.width) {
            val c = Color(image.getRGB(x, y))
            val d = sqrt((c.red - bg.first) * (c.red - bg.first) + (c.green - bg.second) * (c.green - bg.second) + (c.blue - bg.third) * (c.blue - bg.third))
            if (d < 40) image.setRGB(x, y, 0)
        }
        return image
    }

    /** The pixels the cut-out keeps, each mixed with its kept neighbours by smooth and lightened by white (0 to 10). */
    private fun beautify(image: BufferedImage, level: JsonObject) {
        val (smooth, white) = listOf("smooth", "white").map { level[it]?.asInt ?: 0 }
        val w = image.width
        val src = image.getRGB(0, 0, w, image.height, null, 0, w)
        for (i in src.indices) {
            if (src[i] ushr 24 == 0) continue
            val (x, y) = i % w to i / w
            val near = (max(0, y - 1)..min(image.height - 1, y + 1))
                .flatMap { yy -> (max(0, x - 1)..min(w - 1, x + 1)).map { xx -> src[yy * w + xx] } }.filter { it ushr 24 != 0 }
            var rgb = 0
            for (shift in intArrayOf(16, 8, 0)) {
                val c = ((src[i] shr shift and 0xff) * (10 - smooth) + near.map { it shr shift and 0xff }.average().toInt() * smooth) / 10
                rgb = rgb or ((c + (255 - c) * white / 20) shl shift)
            }
            image.setRGB(x, y, src[i] and 0xff000000.toInt() or rgb)
        }
    }

    /** A 6-inch (152 x 102 mm) sheet at ppi, tiled with the photo at its spec's mm size (25 x 35 without one). */
    private fun sheet(photo: BufferedImage, spec: JsonObject?, ppi: Int = spec?.get("ppi")?.asInt ?: 300): BufferedImage {
        val mm = spec?.getAsJsonArray("mm_size")?.let { it[0].asInt to it[1].asInt } ?: (25 to 35)
        fun px(mm: Int) = (mm * ppi / 25.4).toInt()
        val sheet = BufferedImage(px(152), px(102), BufferedImage.TYPE_INT_RGB)
        val gap = px(2)
        val (w, h) = px(mm.first) to px(mm.second)
        sheet.createGraphics().apply {
            color = Color.WHITE
            fillRect(0, 0, sheet.width, sheet.height)
            var y = gap
            while (y + h <= sheet.height) {
                var x = gap
                while (x + w <= sheet.width) {
                    drawImage(photo, x, y, w, h, null)
                    x += w + gap
                }
                y += h + gap
            }
            dispose()
        }
        return sheet
    }

    // ---- orders ----

    /** Prices by the app switch's rules; half-body specs (id above 10000) have their own. */
    private fun confirmOrder(request: JsonObject, currentUser: String): Map<String, Any?> {
        val specId = request["spec_id"].asInt
        val spec = spec(specId)?.getAsJsonObject("photo_params") ?: return fail(404, "规格不存在")
        val urls = request.getAsJsonArray("url")
        if (urls == null || urls.size() == 0) return fail(400, "没有照片")
        val clothes = request["is_change_clothes"].asBoolean
        val multi = request["is_multi_background"].asBoolean
        val halfBody = specId > 10000
        val basic = price(if (halfBody) "half_body_price" else "ele_price")
        val fee = when {
            halfBody -> price(if (multi) "half_body_multi_background_price" else "half_body_price")
            clothes && multi -> price("change_clothe_multi_background_price")
            clothes -> price("change_clothe_price")
            multi -> price("multiple_background_price")
            else -> basic
        }
        val backNumber = request["back_number"].asInt
        val colours = spec.getAsJsonArray("background_color")
        /** All of them for multiple backgrounds, else the one back_number chose. */
        fun chosen(all: JsonArray) = if (multi) all else JsonArray().apply { add(all[backNumber.coerceIn(0, all.size() - 1)]) }
        val order = JsonObject().apply {
            val id = "E" + System.currentTimeMillis() + (orders.size + 1)
            addProperty("order_id", id)
            addProperty("user_id", currentUser)
            addProperty("spec_id", specId)
            add("spec_name", spec["spec_name"])
            add("px_size", spec["px_size"])
            add("mm_size", spec["mm_size"])
            addProperty("order_state", false)
            addProperty("back_number", if (multi) -1 else backNumber)
            add("url", chosen(urls))
            request.getAsJsonArray("url_print")?.let { add("url_print", chosen(it)) }
            add("spec_add_params", JsonObject().apply {
                add("background_color", chosen(colours))
                if (!multi) add("exp", chosen(colours)[0].asJsonObject["color_name"])
            })
            add("composition", gson.toJsonTree(mapOf("basic_price" to basic,
                "additional_composition" to if (clothes) listOf(mapOf("price" to price("change_clothe_price"))) else emptyList())))
            addProperty("fee", fee)
            addProperty("create_time", System.currentTimeMillis() / 1000)
            addProperty("extraction_code", id.takeLast(4) + (id.hashCode() and 0xff).toString(16))
        }
        orders[order["order_id"].asString] = order
        return ok("pay_fee" to fee, "order_id" to order["order_id"].asString)
    }

    private fun orderCall(method: String, path: List<String>, form: Map<String, String>): Map<String, Any?> {
        val order = orders[path[1]] ?: return fail(404, "订单不存在")
        val id = order["order_id"].asString
        // Alipay's app payment takes an order string signed over its fields, with sign and
        // sign_type, but the alipay answer here carries no signature. Its total_amount is the fee
        // in cents divided by 100, so a fee of 990 gives 9.9. WeChat Pay expects a sign computed
        // over the other fields with a key, but the wechat answer's sign is only the hex hash code
        // of the order id.
        return when ("$method ${path.getOrNull(2).orEmpty()}") {
            "GET " -> ok("result" to order)
            "DELETE " -> ok().also { orders.remove(id) }
            "GET state" -> ok("pay_state" to order["order_state"].asBoolean)
            "POST paid" -> ok().also { order.addProperty("order_state", true) }
            "GET alipay" -> ok("result" to "app_id=stand-in&out_trade_no=$id&total_amount=${order["fee"].asInt / 100.0}" +
                    "&notify_url=${baseUrl}order/$id/paid")
            "GET wechat" -> ok("result" to mapOf("prepayid" to "wx$id", "noncestr" to UUID.randomUUID().toString().take(16),
                "partnerid" to "stand-in", "timestamp" to (System.currentTimeMillis() / 1000).toString(), "sign" to id.hashCode().toString(16)))
            "POST email" -> if (order["url"].asJsonArray.size() == 0) fail(400, "订单没有照片") else {
                synchronized(outbox) { outbox += form + ("order_id" to id) }
                ok()
            }
            else -> fail(404, "no such call")
        }
    }

    // ---- sign-in ----

    /** An identity tied to another account answers a credential that binds it to this one. */
    private fun login(identity: String, currentUser: String): Map<String, Any?> {
        val owner = identities.getOrPut(identity) { currentUser }
        if (owner == currentUser) return ok("bind_user_info" to user(currentUser))
        val credential = UUID.randomUUID().toString()
        credentials[credential] = identity
        return ok("credential" to credential, "bind_user_info" to user(owner))
    }
}
