/*
 * Maps a numeric message index and a language code to a UI string, taking it from per-language
 * arrays held in a static map and falling back to the English defaults. The map is filled once
 * during class initialization and is afterwards only read by getLocalizedString. That method
 * rewrites two legacy codes, looks up the language's array, and uses the default at the same index
 * when the language is missing or its entry is null. Position is the shared key: index i means the
 * same message in every array.
 */
package com.appbrain.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Localized UI strings, keyed by language code.
 */
public final class LocalizedStrings {
  /**
   * English baseline indexed from 0 to 10. It is both the whole table for unknown languages and
   * the fallback for single null entries, so every index a caller passes must be valid here, and
   * every translation array must list its messages in this same order.
   */
  private static final String[] defaultStrings = {
      "Not now", "Yes!", "More free apps", "Download",
      "Would you like more free apps?",
      "Get more great apps for your phone", "Download now",
      "There are some great free apps waiting for you!",
      "Download today's free app offers",
      "Download the best free apps",
      "Thank you for using our app!",
  };

  /**
   * The translated "Not now", "Yes!", ... strings. If a
   * value is null, we fall back to using English for that string.
   */
  private static final Map /* <language, String[]> */translations;
  static {
    // Raw HashMap keyed by exact code strings, so lookups are case-sensitive and a
    // region-qualified code such as "pt_BR" matches no key. Only this static block writes to it,
    // and class initialization finishes before any caller can reach getLocalizedString.
    translations = new HashMap();

    // Chinese
    translations
        .put(
            "zh",
            new String[] {
                "现在不", "是!", "更多免费应用程序", "下载", "想要更多免费应用程序吗？",
                "获取更多出色的手机应用程序", "立即下载", "有一些出色的免费应用程序等着你！",
                "下载今天提供的免费应用程序", "下载最佳的免费应用程序", "感谢你使用我们的应用程序！"});

    // Italian
    translations
        .put(
            "it",
            new String[] {
                "Non ora", "Sì!", "Altre app gratuite", "Scarica", "Vorresti altre app gratuite?",
                "Scopri altre fantastiche app per il tuo telefono", "Scarica subito",
                "Ci sono fantastiche app gratuite che ti aspettano!", "Scarica le offerte di oggi delle app gratuite",
                "Scarica le più belle app gratuite", "Grazie per aver utilizzato questa app!"});

    // Vietnamese
    translations
        .put(
            "vi",
            new String[] {
                "Lúc khác", "Có!", "Những ứng dụng miễn phí khác", "Tải xuống",
                "Bạn có thích thêm nhiều ứng dụng miễn phí?",
                "Tải thêm nhiều ứng dụng tuyệt vời cho điện thoại của bạn",
                "Tải ngay",
                "Có rất nhiều ứng dụng miễn phí tuyệt vời đang đợi bạn!",
                "Tải ngay các ứng dụng tuyệt nhất cho hôm nay",
                "Tải ngay những ứng dụng miễn phí tốt nhất",
                "Cám ơn bạn đã sử dụng ứng dụng của chúng tôi!"});

    // Turkish
    translations
        .put(
            "tr",
            new String[] {
                "Şimdi değil", "Evet!", "Bedava uygulamalar", "İndir",
                "Başka bedava uygulama ister misiniz?",
                "Telefonunuz için harika uygulamalar edinin",
                "Şimdi indirin", "Sizi bekleyen harika uygulamalar var!",
                "Bugüne özel bedava uygulamaları indirin",
                "En iyi bedava uygulamaları indirin",
                "Uyg. kullandığınız için teşekkürler!"});

    // Korean
    translations
        .put(
            "ko",
            new String[] {
                "다음에", "예!", "더 많은 무료 앱", "다운로드",
                "더 많은 무료 앱을 원하십니까?",
                "폰에 더 많은 멋진 앱을 받으세요",
                "지금 다운로드", "멋진 무료 앱들이 여러분을 기다리고 있습니다!",
                "오늘의 무료 앱 다운로드",
                "최고의 무료 앱 다운로드",
                "저희 앱을 이용해주셔서 감사합니다!"});

    // Arabic
    translations
        .put(
            "ar",
            new String[] {
                "ليس الآن", "نعم!\u200f",
                "المزيد من التطبيقات المجانية", "تنزيل",
                "هل ترغب في المزيد من التطبيقات المجانية؟",
                "احصل على المزيد من التطبيقات الرائعة لهاتفك",
                "\u0646\u0632\u0651\u0650\u0644 الآن",
                "هناك العديد من التطبيقات المجانية بانتظارك!\u200f",
                "\u0646\u0632\u0651\u0650\u0644 عروض التطبيق المجانية اليوم",
                "\u0646\u0632\u0651\u0650\u0644 أفضل التطبيقات المجانية",
                "نشكرك لاستخدامك تطبيقنا!\u200f"});

    // Hebrew
    translations
        .put(
            "he",
            new String[] {
                "לא עכשיו", "כן!\u200f",
                "עוד אפליקציות חינמיות", "הורד",
                "האם אתה רוצה עוד אפליקציות חינמיות?\u200f",
                "קבל עוד אפליקציות נהדרות עבור הטלפון שלך",
                "הורד עכשיו",
                "יש לנו אפליקציות חינמיות נהדרות בשבילך!\u200f",
                "הורד את האפליקציות החינמיות של היום",
                "הורד את האפליקציות החינמיות הטובות ביותר",
                "תודה על השימוש באפליקציה שלנו!\u200f"});

    // Thai
    translations
        .put(
            "th",
            new String[] {
                "ตอนนี้ยัง", "ใช่!",
                "แอปฟรีเพิ่มเติม", "ดาวน์โหลด",
                "ต้องการแอปฟรีเพิ่มไหม?",
                "รับแอปดีๆ เพิ่มให้โทรศัพท์คุณ",
                "ดาวน์โหลดเลย",
                "มีแอปฟรีดีๆ รอคุณอยู่!",
                "ดาวน์โหลดข้อเสนอแอปฟรีวันนี้",
                "ดาวน์โหลดสุดยอดแอปฟรี",
                "ขอบคุณที่ใช้แอปเรา!"});

    // German
    translations
        .put(
            "de",
            new String[] {
                "Nein", "Ja!", "Mehr kostenlose Apps", "Herunterladen", "Willst Du mehr kostenlose Apps?",
                "Hol dir ein paar tolle Apps für dein Handy", "Jetzt herunterladen",
                "Hier warten ein paar coole kostenlose Apps auf Dich!",
                "Downloade die kostenlosen App Angebote des Tages", "Lad dir die besten kostenlosen Apps runter",
                "Danke fürs Verwenden unserer App!"});

    // Indonesian
    translations
        .put(
            "id",
            new String[] {
                "Tidak sekarang", "Ya!", "Aplikasi gratis lainnya", "Unduh",
                "Anda ingin aplikasi gratis lainnya?", "Dapatkan aplikasi hebat lainnya untuk ponsel Anda",
                "Unduh sekarang",
                "Ada aplikasi gratis hebat yang menanti Anda!",
                "Unduh penawaran aplikasi gratis hari ini", "Unduh aplikasi terbaik",
                "Terima kasih untuk menggunakan aplikasi kami!"});

    // Portuguese
    translations
        .put(
            "pt",
            new String[] {
                "Agora não", "Sim!", "Mais apps grátis", "Baixar", "Gostaria de mais apps grátis?",
                "Obtenha mais apps excelentes para seu aparelho", "Baixar agora",
                "Há excelentes apps grátis esperando por você!", "Baixe ofertas de apps grátis de hoje",
                "Baixe os melhores apps grátis", "Obrigado por usar nosso app!"});

    // Swedish
    translations
        .put(
            "sv",
            new String[] {
                "Inte nu", "Ja!", "Fler gratisappar", "Ladda ner", "Vill du ha fler gratisappar?",
                "Skaffa fler bra appar till din telefon", "Ladda ner nu",
                "Några jättebra gratisappar väntar på dig!", "Ladda ner dagens gratis apperbjudanden",
                "Ladda ner de bästa gratisapparna", "Tack för att du använder vår app!"});

    // French
    translations
        .put(
            "fr",
            new String[] {
                "Pas maintenant", "Oui!", "Plus d'applis", "Installer", "Voulez-vous plus d'applis gratuites?",
                "Trouvez plus d'applis géniales pour votre téléphone", "Installer maintenant",
                "Des applis géniales vous attendent!", "Téléchargez les meilleures applis d'aujourd'hui",
                "Installez les meilleures applis gratuites", "Merci d'avoir utilisé notre application!"});

    // Russian
    translations
        .put(
            "ru",
            new String[] {
                "Не сейчас", "Да!",
                "Больше приложений", "Скачать",
                "Ты бы хотел получать другие бесплатные программы?",
                "Получи больше классных приложений для своего телефона!",
                "Скачать сейчас",
                "Тебя ждут классные бесплатные приложения!",
                "C\u043a\u0430\u0447\u0430\u0439 сегодня бесплатные приложения",
                "Скачай лучшие \u0431\u0435\u0441\u043f\u043b\u0430\u043d\u0442\u044b\u0435 приложения",
                "Спасибо, что ты используешь нашу программу."});

    // Spanish
    translations
        .put(
            "es",
            new String[] {
                "Ahora no", "¡Sí!", "Más aplicaciones gratis", "Descargar",
                "¿Te gustaría descargar más aplicaciones gratis?",
                "Obtén más aplicaciones fabulosas para tu teléfono", "Descargar ahora",
                "Hay fabulosas aplicaciones gratis esperándote.",
                "Descarga las ofertas de aplicaciones gratis para hoy", "Descarga las mejores aplicaciones gratis",
                "¡Gracias por usar nuestra aplicación!"});

    // Japanese
    translations
        .put(
            "ja",
            new String[] {
                "後で", "はい！", "他の無料アプリ", "ダウンロード", "他の無料アプリを試されますか？",
                "素晴らしいアプリをもっとあなたの電話にゲットしよう", "今すぐダウンロード",
                "無料のアプリがあなたをお待ちしております！", "今日の無料アプリをダウンロード",
                "最高の無料アプリをダウンロード", "当社のアプリをご使用頂きありがとうございます！"});

    // Dutch
    translations
        .put(
            "nl",
            new String[] {
                "Niet nu", "Ja!", "Meer gratis apps", null, "Wil je meer gratis apps?",
                "Zet meer goede apps op je telefoon", "Download nu",
                "Er staan een aantal goede gratis apps voor je klaar!", "Download de gratis apps van vandaag",
                "Download de beste gratis apps", "Dank je voor het gebruiken van onze app!"});
  }

  /**
   * Returns the correct translation for the specified string index and
   * language code, falling back to English.
   */
  public static String getLocalizedString(int index, String languageCode) {
    // Map legacy Java language codes to the current ones
    languageCode = "iw".equals(languageCode) ? "he" : languageCode;
    // Both rewrites must run before the lookup because the map holds only the current keys "he"
    // and "id". For example, "in" becomes "id" and finds the Indonesian array, while any other
    // code, including null, passes through unchanged.
    languageCode = "in".equals(languageCode) ? "id" : languageCode;
    // HashMap accepts a null key, so a null languageCode yields null here instead of throwing, and
    // the English table is chosen below.
    String[] translation = (String[]) translations.get(languageCode);
    // No array for the code, as with "en" or any unlisted language, means the whole English table
    // is used; English needs no entry of its own in the map.
    if (translation == null) {
      translation = defaultStrings;
    }
    // There is no bounds check. An index below 0, or at or beyond the chosen array's length,
    // throws ArrayIndexOutOfBoundsException, and the null fallback below does not cover that case.
    // A translation array shorter than defaultStrings would therefore throw for its missing last
    // indices instead of falling back.
    String value = translation[index];
    // A null entry marks a single untranslated message inside an otherwise translated language.
    // For instance, index 3 with "nl" finds null in the Dutch array and returns defaultStrings[3],
    // "Download". Index 0 with "nl" returns "Niet nu" directly.
    if (value == null) {
      value = defaultStrings[index];
    }
    // As long as defaultStrings itself contains no null, the result is never null, since every
    // null path above ends at a default entry.
    return value;
  }
}
