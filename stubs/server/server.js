// Stands for the Mitch Camera backend: CameraApi's REST endpoints and the Socket.IO signalling, state in memory, uploads on disk; FCM pushes go to an outbox read at /admin/pushes (a test hook, like /admin/version).
const http = require('http'), fs = require('fs'), path = require('path'), os = require('os'), crypto = require('crypto');
const express = require('express'), multer = require('multer'), { Server } = require('socket.io');

const port = +(process.argv[2] || 3000);
const dataDir = process.argv[3] || fs.mkdtempSync(path.join(os.tmpdir(), 'mitch-server-'));
let latestVersion = +(process.env.LATEST_VERSION || 46);
const secret = crypto.randomBytes(16).toString('hex');
const users = new Map(), phones = new Map(), gallery = new Map(), detections = new Map(), pushes = [];
const CAMERA = 2, VIEWER = 1;
const newId = () => crypto.randomBytes(12).toString('hex');
const sign = (s) => crypto.createHmac('sha256', secret).update(s).digest('hex');

const app = express(), server = http.createServer(app), io = new Server(server, { maxHttpBufferSize: 2e7 });
app.use(express.json({ limit: '20mb' }));
const upload = multer({ dest: path.join(dataDir, 'incoming') });

function session(user) {
  const refreshToken = newId();
  user.refreshTokens.add(refreshToken);
  return { token: newId(), user: user.data, refreshToken };
}
const userByFirebase = (id) => [...users.values()].find((u) => u.data.idUserFirebase === id);
function stamp() { return new Date().toISOString().replace(/[-T:.]/g, '_').slice(0, 23); }
function toUserRoom(idUser, msg) { if (idUser) io.to(idUser).emit('message', msg); }
function pushCamera(cam, typeAction) {
  const msg = { typeAction };
  if (typeAction === 'CAMERA_DELETED') msg.idCamera = cam._id;
  else if (typeAction === 'CAMERA_UPDATE_ZOOM') Object.assign(msg, { _id: cam._id, currentZoom: String(cam.currentZoom) });
  else if (typeAction === 'CAMERA_UPDATE_BATTERY') Object.assign(msg, { _id: cam._id, batteryLevel: String(cam.batteryLevel), batteryStatus: String(cam.batteryStatus), localTime: String(cam.localTime) });
  else if (typeAction === 'CAMERA_UPDATE_PREVIEW') Object.assign(msg, { _id: cam._id, previewImage: cam.previewImage, localTime: String(cam.localTime) });
  else msg.phoneObject = JSON.stringify(cam);
  toUserRoom(cam.idUser, msg);
}
function fcm(phone, typeAction, dataJSON) {
  pushes.push({ to: phone.tokenCloudMessaging, idUser: phone.idUser, typeAction, dataJSON: JSON.stringify(dataJSON) });
}
function viewersOf(idUser) { return [...phones.values()].filter((p) => p.idUser === idUser && p.type === VIEWER); }
function changePhone(old, body, notify) {
  const next = { ...old, ...body, _id: old._id };
  next.type = +next.type;
  phones.set(old._id, next);
  if (!notify) return next;
  if (next.type === CAMERA && old.type !== CAMERA) pushCamera(next, 'CAMERA_UPDATE');
  else if (old.type === CAMERA) {
    const changed = Object.keys(next).filter((k) => k !== 'localTime' && JSON.stringify(next[k]) !== JSON.stringify(old[k]));
    const only = (ks) => changed.length && changed.every((k) => ks.includes(k));
    pushCamera(next, only(['batteryLevel', 'batteryStatus', 'batteryTemperature']) ? 'CAMERA_UPDATE_BATTERY'
      : only(['previewImage']) ? 'CAMERA_UPDATE_PREVIEW' : only(['currentZoom']) ? 'CAMERA_UPDATE_ZOOM' : 'CAMERA_UPDATE_INFO');
  }
  return next;
}
function dropPhone(p) {
  phones.delete(p._id);
  [...gallery.values()].filter((g) => g.idPhone === p._id).forEach(removeItem);
  if (p.type === CAMERA) pushCamera(p, 'CAMERA_DELETED');
}
function removeItem(it) {
  gallery.delete(it._id);
  fs.rm(path.join(dataDir, it.url), () => {});
}
function signedUrl(req, url) {
  const expires = Date.now() + 3600e3;
  return `${req.protocol}://${req.get('host')}/files/${url}?expires=${expires}&signature=${sign(url + ':' + expires)}`;
}

const need = (map, key) => (req, res, next) => { const v = map.get(req.params[key]); if (!v) return res.status(404).json({ message: 'not found' }); req.found = v; next(); };
app.get('/users/firebase/:idUserFirebase', (req, res) => {
  const u = userByFirebase(req.params.idUserFirebase);
  u ? res.json(session(u)) : res.status(401).json({ message: 'unknown user' });
});
app.post('/users', (req, res) => {
  const b = req.body || {};
  if (!b.idUserFirebase) return res.status(400).json({ message: 'idUserFirebase missing' });
  if (userByFirebase(b.idUserFirebase)) return res.status(409).json({ message: 'user exists' });
  const u = { data: { idUserFirebase: b.idUserFirebase, userName: b.userName, isPremium: !!b.isPremium, _id: newId() }, refreshTokens: new Set() };
  users.set(u.data._id, u);
  res.status(201).json(session(u));
});
app.post('/users/firebase/:idUserFirebase/session', (req, res) => {
  const u = userByFirebase(req.params.idUserFirebase);
  if (!u || !u.refreshTokens.delete(req.query.refreshToken)) return res.status(401).json({ message: 'bad session' });
  res.json(session(u));
});
app.delete('/users/:idUser', need(users, 'idUser'), (req, res) => {
  users.delete(req.params.idUser);
  [...phones.values()].filter((p) => p.idUser === req.params.idUser).forEach(dropPhone);
  res.json(req.found.data);
});
app.get('/users/:idUser/cameras', (req, res) => res.json([...phones.values()].filter((p) => p.idUser === req.params.idUser && p.type === CAMERA)));
app.post('/phones', (req, res) => {
  const p = { localTime: stamp(), ...req.body, _id: newId() };
  p.type = +p.type;
  phones.set(p._id, p);
  if (p.type === CAMERA) pushCamera(p, 'CAMERA_UPDATE');
  res.status(201).json(p);
});
app.get('/phones/:id', need(phones, 'id'), (req, res) => res.json(req.found));
app.put('/phones/:id', need(phones, 'id'), (req, res) => res.json(changePhone(req.found, req.body || {}, req.query.notify !== 'false')));
app.delete('/phones/:id', need(phones, 'id'), (req, res) => { dropPhone(req.found); res.json(req.found); });
app.post('/phones/:id/restart', need(phones, 'id'), (req, res) => { fcm(req.found, 'CAMERA_STREAMING_TO_CAMERA', { idCamera: req.found._id }); res.json(req.found); });
app.post('/phones/:id/recording', need(phones, 'id'), (req, res) => { detections.set(req.found._id, req.query.date); res.json(req.found); });
app.post('/phones/:id/motion', need(phones, 'id'), (req, res) => {
  const c = req.found;
  viewersOf(c.idUser).forEach((v) => fcm(v, 'CAMERA_MOTION_EVENTS_NEW', { idCamera: c._id, nameCamera: c.name, dateDetection: detections.get(c._id) || null }));
  res.json(c);
});
app.put('/phones/:id/zoom', need(phones, 'id'), (req, res) => {
  const c = req.found, b = req.body || {};
  c.currentZoom = parseFloat(b.currentZoom) || 0;
  pushCamera({ ...c, idUser: b.idUser || c.idUser }, 'CAMERA_UPDATE_ZOOM');
  res.json(c);
});
app.get('/version/:version', (req, res) => res.json({ updateApp: latestVersion > +req.params.version, lastVersion: latestVersion }));
app.post('/gallery', upload.single('upload'), (req, res) => {
  let m;
  try { m = JSON.parse(req.body.metadata); } catch (e) { m = null; }
  if (!m || !m.idPhone || !req.file) return res.status(400).json({ message: 'metadata and upload needed' });
  const _id = newId(), url = `${m.idPhone}/${_id}${path.extname(req.file.originalname || m.name || '')}`;
  fs.mkdirSync(path.join(dataDir, m.idPhone), { recursive: true });
  fs.renameSync(req.file.path, path.join(dataDir, url));
  const it = { idPhone: m.idPhone, name: m.name, typeData: m.typeData, typeRecord: m.typeRecord, date: m.date, duration: m.duration, url, _id, nameGroup: m.nameGroup };
  gallery.set(_id, it);
  res.status(201).json(it);
});
app.get('/gallery/phone/:idPhone', (req, res) => res.json([...gallery.values()].filter((g) => g.idPhone === req.params.idPhone)));
app.post('/gallery/delete', (req, res) => {
  const ids = Array.isArray(req.body) ? req.body : [];
  const found = ids.map((id) => gallery.get(id)).filter(Boolean);
  found.forEach(removeItem);
  res.json(found.length === ids.length);
});
app.get('/gallery/signed-url', (req, res) => {
  const it = [...gallery.values()].find((g) => g.idPhone === req.query.idPhone && g.url === req.query.url);
  it ? res.json(signedUrl(req, it.url)) : res.status(404).json({ message: 'no such item' });
});
app.get('/files/:idPhone/:file', (req, res) => {
  const url = `${req.params.idPhone}/${req.params.file}`, { expires, signature } = req.query;
  if (!signature || +expires < Date.now() || signature !== sign(url + ':' + expires)) return res.status(403).json({ message: 'bad signature' });
  res.sendFile(path.resolve(dataDir, url), (err) => err && !res.headersSent && res.status(404).end());
});

app.get('/admin/pushes', (req, res) => res.json(pushes));
app.put('/admin/version/:v', (req, res) => { latestVersion = +req.params.v; res.json({ lastVersion: latestVersion }); });

io.on('connection', (socket) => {
  socket.emit('id', socket.id);
  socket.on('joinRoom', (d) => d && d.nameRoom && socket.join(String(d.nameRoom)));
  socket.on('sendIDCamera', (d) => {
    const cam = d && phones.get(d.idCamera);
    if (!cam) return;
    socket.data.cameraId = cam._id;
    cam.tokenFluxCamera = socket.id; cam.stateCamera = true;
    pushCamera(cam, 'CAMERA_UPDATE');
    viewersOf(cam.idUser).forEach((v) => fcm(v, 'CAMERA_STATE_CONNECTED', { idCamera: cam._id, nameCamera: cam.name }));
  });
  socket.on('message', (d) => {
    if (!d || !d.to) return;
    const msg = { ...d, from: socket.id };
    io.to(String(d.to)).emit('message', msg);
  });
  socket.on('pingCamera', (d) => d && d.idSocketCamera && io.to(d.idSocketCamera).emit('pingCamera', d));
  socket.on('pongViewer', (d) => d && d.idSocketViewer && io.to(d.idSocketViewer).emit('pongViewer', d));
  socket.on('messageToCamera', (d) => d && d.nameRoomSettings && socket.to(d.nameRoomSettings).emit('message', d));
  socket.on('messageToViewer', (d) => d && d.nameRoomSettings && socket.to(d.nameRoomSettings).emit('message', d));
  socket.on('disconnect', () => {
    const cam = phones.get(socket.data.cameraId);
    if (!cam || cam.tokenFluxCamera !== socket.id) return;
    cam.stateCamera = false;
    io.to(cam._id + '_settings').emit('message', { nameRoomSettings: cam._id + '_settings', status: 'DISCONNECT' });
    pushCamera(cam, 'CAMERA_UPDATE');
    viewersOf(cam.idUser).forEach((v) => fcm(v, 'CAMERA_STATE_DISCONNECTED', { idCamera: cam._id, nameCamera: cam.name }));
  });
});

server.listen(port, () => console.log(`Mitch Camera server stand-in on port ${server.address().port}, data in ${dataDir}`));
